package com.ixralin.obbetia.nankin.entity;

/**
 * detergentCount and agentCount share one byte as nibbles, so each is 0 to 15. leftTime and
 * totalTime are 16-bit, and single-byte fields are read signed.
 */
public class PulsatorWasher extends BaseAppliance {
	/**
	 * 工作状态
	 */
	public int runStatus;
	/**
	 * 洗涤模式
	 */
	public int washMode;

	/**
	 * 离开选项
	 */
	public boolean leaveWater;

	/**
	 * 强力烘干
	 */
	public boolean windDry;
	/**
	 * 儿童锁
	 */
	public boolean childLock;
	/**
	 * 模糊称重
	 */
	public boolean fuzzyWeighing;
	/**
	 * 自动投加洗涤剂
	 */
	public boolean automaticDetergent;
	/**
	 * 自动投加漂洗剂
	 */
	public boolean automaticReleaseAgent;
	/**
	 * 洁净速度
	 */
	public int waterSpeed;
	/**
	 * 洁净度
	 */
	public int waterLevel;
	/**
	 * 预约时间
	 */
	public int appointTime;
	/**
	 * 浸泡时间
	 */
	public int immersionTime;
	/**
	 * 洗涤时间
	 */
	public int washTime;
	/**
	 * 清洗
	 */
	public int rinseCount;
	/**
	 * 烘干
	 */
	public int dryTime;
	/**
	 * 洗涤剂 BIT0~BIT3
	 */
	public int detergentCount;
	/**
	 * 漂洗剂 BIT4~BIT7
	 */
	public int agentCount;
	/**
	 * 洗涤步骤
	 */
	public int washStep;
	/**
	 * 剩余时间
	 */
	public int leftTime;
	/**
	 * 浸泡分钟
	 */
	public int immersionLeftTime;
	/**
	 * 洗涤分钟
	 */
	public int washLeftTime;
	/**
	 * 清洗次数
	 */
	public int rinseLeftCount;
	/**
	 * 烘干分钟
	 */
	public int dryLeftTime;
	/**
	 * 当前进度
	 */
	public int curProgress;
	/**
	 * 运行故障 bit0~bit5
	 */
	public int abortStatus1;
	/**
	 * 运行故障2 bit6~bit7
	 */
	public int abortStatus2;
	/**
	 * 总时间
	 */
	public int totalTime;

	/**
	 * Decimal 25, not the 0x25 frame type byte.
	 */
	public PulsatorWasher() {
		this.setType(25);
	}
}
