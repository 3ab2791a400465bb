/*
 * Holds rolling washer state as public fields with no accessors or logic; callers read and write
 * them directly, and only the constructor sets anything itself.
 */
package com.ixralin.obbetia.nankin.entity;

public class RollingWasherCIM extends BaseAppliance {

	/**
	 * 工作状态
	 */
	public int runStatus;
	/**
	 * 洗涤选项
	 */
	public int washOption;
	/**
	 * 温度
	 */
	public int temperature;
	/**
	 * 漂洗次数
	 */
	public int rinseCount;

	/**
	 * 抗褶状态
	 */
	public int wrinkleStatus;
	/**
	 * 滤网清洁提示
	 */
	public boolean cleanPrompt;

	/**
	 * 大量绵泡
	 */
	public boolean tooMuchFoam;
	/**
	 * 预洗
	 */
	public int preWash;

	/**
	 * 脱水转速
	 */
	public int dewateringSpeed;
	/**
	 * 增加漂洗次数
	 */
	public int addRinseCount;

	public boolean pureRinse;
	/**
	 * 烘干功能,干衣程度
	 */
	public int dryParameter;

	public int memory;
	/**
	 * 消毒功能
	 */
	public boolean sterilization;
	/**
	 * 生命力洗
	 */
	public boolean vitalityWash;

	/**
	 * 漂洗暂停功能
	 */
	public boolean rinseHold;
	/**
	 * 剩余时间
	 */
	public int leftTime;
	/**
	 * 预约时间
	 */
	public int appointHour;
	/**
	 * 浸泡时间
	 */
	public int immersionTime;

	public int allRinseCount;

	/**
	 * 儿童锁状态
	 */
	public int childLock;

	/**
	 * 静音
	 */
	public int silence;
	/**
	 * 一键启动
	 */
	public int oneKeyStart;
	/**
	 * 上电状态
	 */
	public int powerOn;
	/**
	 * 最近一次程序
	 */
	public int settingProgram;

	public int autoPowerOffMaintainDays;
	/**
	 * 故障信息
	 */
	public int errorInfo;
	/**
	 * 门状态
	 */
	public int door;
	/**
	 * 寿命测试次数
	 */
	public int lifeTestTimes;
	/**
	 * 浸泡状态
	 */
	public int immersionStatus;
	/**
	 * 开始洗涤时间
	 */
	public int startWashTime;

	/**
	 * Like every boolean field here, it starts false and changes only when outside code assigns
	 * it.
	 */
	public boolean isWifiConnected;

	public RollingWasherCIM() {
		// Every new instance is tagged with type 22 through the inherited setter.
		this.setType(22);
	}
}
