package com.ixralin.obbetia.nankin.entity;

/**
 * Status snapshot filled by RollingWasherDDModel.getModel. Each boolean maps to one bit of status
 * bytes 12 to 15, and packageData writes them back in the same bit positions. power is only sent
 * and is never decoded.
 */
public class RollingWasherDD extends BaseAppliance {
    /**
     * 工作模式 60-dd:工作中 70-dd:待机中 80-dd:故障状态
     */
    public int runStatus;

    /**
     * 洗涤模式 W_SP_CNUINT_U8(0~16)
     * 0x00标准0x01强力0x02轻柔0x03超轻0x04牛仔0x05羊毛0x06高温煮洗0x07桶自洁0x08单脱水0x08漂清0x10童装0x11大物洗0x12果蔬0x13洗鞋0x14内衣0x15浴室0x16毛巾1-12单脱水
     */
    public int washMode;

    /**
     * 纯洗
     */
    public boolean pureRinse;// 纯洗
    /**
     * 漂洗保持
     */
    public boolean rinseHold;// 漂洗保持
    /**
     * 活力洗
     */
    public boolean vitalityWash;// 活力洗
    /**
     * 除菌
     */
    public boolean sterilization;// 除菌
    /**
     * 0-5 //烘干 默认0
     */
    public int dryParameter;

    /**
     * 额外漂洗1
     */
    public boolean rinse1;// 额外漂洗1
    /**
     * 额外漂洗2
     */
    public boolean rinse2;// 额外漂洗2
    /**
     * 额外漂洗3
     */
    public boolean rinse3;// 额外漂洗3
    /**
     * 开盖结束状态:0-关盖，1-开盖
     */
    public boolean doorClose;// 开盖结束状态:0-关盖，1-开盖
    /**
     * 童锁状态:0-关闭，1-开启
     */
    public boolean childLock;// 童锁状态:0-关闭，1-开启
    /**
     * 节能模式状态:0-正常，快洗时默认为1
     */
    public boolean energyEfficiencyMode;// 节能模式状态:0-正常，快洗时默认为1

    /**
     * 洗衣时间节约
     */
    public boolean washingTimeSaving;// 洗衣时间节约
    /**
     * 标准洗涤
     */
    public boolean washNormal;// 标准洗涤
    /**
     * 强力洗涤
     */
    public boolean washStrong;// 强力洗涤
    /**
     * 预洗
     */
    public boolean preWash;// 预洗
    /**
     * 浸泡
     */
    public boolean immersionMode;// 浸泡
    /**
     * 抗皱
     */
    public boolean wrinkleMode;
    /**
     * 预约
     */
    public boolean appoint;// 预约
    /**
     * 记忆
     */
    public boolean memory;// 记忆

    /**
     * 清洁提示
     */
    public boolean cleanPrompt;// 清洁提示
    /**
     * 泡沫过多提示
     */
    public boolean tooMuchFoam;// 泡沫过多提示
    /**
     * 语音关
     */
    public boolean voiceOff;// 语音关
    /**
     * 自动断电预留天数
     */
    public int autoPowerOffMaintainDays;// 自动断电预留天数

    /**
     * 预约小时
     */
    public int appointHour;

    /**
     * 保温温度
     */
    public int heatTemperature;// 保温温度
    /**
     * 额外漂洗次数键
     */
    public int rinseCount;// 额外漂洗次数键

    /**
     * 脱水转速
     */
    public int dewateringSpeed;

    /**
     * 总时间-小时
     */
    public int totalHours;
    /**
     * 总时间-分钟
     */
    public int totalMinutes;

    /**
     * 剩余时间-小时
     */
    public int leftHours;
    /**
     * 剩余时间-分钟
     */
    public int leftMinutes;
    /**
     * 生命测试次数--预留9
     */
    public int lifeTestTimes;
    /**
     * 故障信息
     */
    public int errorInfo;

    /**
     * 功率
     */
    public int power;

    public RollingWasherDD() {
        super();
        // Type 22 tags this appliance. Its frames still use apcType 34, the same value
        // RollingWasherCIMModel checks, so byte 3 alone does not tell the two apart.
        setType(22);
    }
}
