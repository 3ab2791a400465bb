/*
 * Holds refrigerator state filled by RefrigeratorModel. Parsing subtracts 100 from each raw
 * temperature byte, so after getModel the temperature fields hold the value with the offset
 * removed, and packageData adds the 100 back.
 */
package com.ixralin.obbetia.nankin.entity;

public class Refrigerator extends BaseAppliance {

	public Refrigerator() {
		// Every new instance is tagged with type 23 through the inherited setter.
		this.setType(23);
	}

	/**
	 * 类型代码
	 */
	public int TypeCodeL;

	/**
	 * 儿童锁
	 */
	public int childLock;
	/**
	 * 冷藏电机挡位
	 */
	public int coldPower;
	/**
	 * 变温电机挡位
	 */
	public int changePower;
	/**
	 * 冷冻电机挡位
	 */
	public int freezerPower;
	/**
	 * 工作模式
	 */
	public int workModel;

	/**
	 * 冷藏设置温度，数据值为实际温度+100
	 */
	public int coldSetTemperature;

	/**
	 * 变温设置温度，数据值为实际温度+100
	 */
	public int changeSetTemperature;
	/**
	 * 冷冻设置温度，数据值为实际温度+100
	 */
	public int freezerSetTemperature;

	/**
	 * 冷藏温度，数据值为实际温度+100
	 */
	public int coldRealTemperature;
	/**
	 * 变温温度，数据值为实际温度+100
	 */
	public int changeRealTemperature;
	/**
	 * 冷冻温度，数据值为实际温度+100
	 */
	public int freezerRealTemperature;
	/**
	 * 冷冻蒸发器温度，数据值为实际温度+100
	 */
	public int freezerEvaporatorTemperature;
	/**
	 * 环境温度，数据值为实际温度+100
	 */
	public int environmentRealTemperature;
	/**
	 * 系统报警标志码
	 */
	public int errCode;
	/**
	 * 速冻
	 */
	public int frappe;
	/**
	 * 变频档
	 */
	public int frequencyConversionGear;
	/**
	 * 风档
	 */
	public int fanGear;

}
