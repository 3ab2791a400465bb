/*
 * Contract for a device's transport info: where it is stored (local or online, per the constants),
 * which source its data came from, and a field-wise comparison with another object.
 */
package com.obbetia.core;

public interface TransmitInfoInf extends IUpdator
{
	/**
	 * 内部设备存储
	 */
	public static final int STORE_FROM_LOCAL = 1;
	
	/**
	 * 外部服务器存储
	 */
	public static final int STORE_FROM_ONLINE = 2;
	
	public Integer getStoreFrom();

	public DataFrom getFrom();

	public boolean compare(Object o);
}
