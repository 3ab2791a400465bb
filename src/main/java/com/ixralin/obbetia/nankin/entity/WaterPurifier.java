/*
 * Holds a water purifier's state as public int fields and sets type code 24 on construction.
 * WaterPurifierModel fills most of the fields from a status frame and sends a few of them back
 * out. Six error fields split Fault into separate bits. FaultLift is only written out and never
 * decoded.
 */
package com.ixralin.obbetia.nankin.entity;

public class WaterPurifier extends BaseAppliance {
    /**
     * 开关机状态[Data]<2>0x0000:关机&系统设为待机0x0001:关机&系统设为待机0x0002:开机&系统设为工作0x0003:
     * 关机&系统设为故障
     */
    public int Power;

    /**
     * 0x00：关闭0x55：打开
     */
    public int ChongXi;

    /**
     * 0x00-7F
     */
    public int WaterTemperature;

    /**
     * 过滤芯LV1使用的天数[Data]<2>0~65535
     */
    public int Lv1UsedDays;

    /**
     * 过滤芯LV1可用的天数[Data]<2>
     */
    public int Lv1BeUsableDays;

    /**
     * 过滤芯LV2使用的天数[Data]<2>
     */
    public int Lv2UsedDays;

    /**
     * 过滤芯LV2可用的天数[Data]<2>
     */
    public int Lv2BeUsableDays;

    /**
     * 出水流量[Data]<2>0~65535
     */
    public int OutWater;

    /**
     * 进水流量[Data]<2>0~65535
     */
    public int InWater;

    /**
     * 故障提醒,0:无报警
     */
    public int Fault;

    /**
     * Each of these six fields holds a single bit of Fault, bits 0 to 5 in declared order, so each
     * is 0 or 1. The parser sets them only when Fault is non-zero.
     */
    public int RadiatorCapErr;// 故障第0位
    public int ChangeErr;// 故障第1位
    public int DryErr;// 故障第2位
    public int WaterTemperatureErr;// 水箱测温故障
    public int OfWaterErr;// 出水口测温故障
    public int WaterHErr;// 故障第5位

    /**
     * 出水量[Data]<2>
     */
    public int OfWater;

    /**
     * 满水故障[Data]<1>0x00：没有故障0xFF：满水故障
     */
    public int FullOfWater;

    /**
     * 童锁[Data]<1>0x00：关闭0x55：打开
     */
    public int KidMode;

    /**
     * 调节水量[Data]<2>0x00：恢复出厂设置0-50 L10-100 L20-150 L30-200 L40-250
     * L0x00：正流0xFF：回流
     */
    public int RegulationOfWater;

    /**
     * 设置水温[Data]<2>0x00：恢复出厂设置用户设置：1-99℃
     */

    public int SetWaterTemperature;

    /**
     * 过滤芯报警[Data]<1>
     * 过滤芯是否过期同时考虑剩余滤芯寿命，5:有故障 过滤芯是否失效，例如被拔出：0:无故障；
     */
    public int FaultLift;

    /**
     * The constructor sets only the type code and leaves every state field at Java's default of 0.
     */
    public WaterPurifier() {
        super();
        setType(24);
    }
}
