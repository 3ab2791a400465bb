/*
 * Enumerates module command codes, each tied to one byte id and a flag that says whether a
 * sub-command byte follows. fromID maps a raw byte back to its constant.
 */
package com.obbetia.iot.data;

import com.obbetia.iot.setup.ByteIdProvider;

public enum ModuleCmdType implements ByteIdProvider {
	/**
	 * 在线检测
	 */
	ONLINE_TEST((byte) 0xA0),
	/**
	 * 设备控制
	 */
	DEV_CONTROL((byte) 0xA1),
	/**
	 * 设备状态查询
	 */
	DEV_STATUS_QUERY((byte) 0xA2),
	/**
	 * 设备状态返回
	 */
	DEV_STATUS_RES((byte) 0xA3),
	/**
	 * 透传数据，内模组->WiFi模组
	 */
	INTER2WIFI((byte) 0xA4),
	/**
	 * 透传数据,WiFi模组->内模组
	 */
	WIFI2INTER((byte) 0xA5),
	/**
	 * 故障报告,内模组->App
	 */
	DEV_BREAKDOWN((byte)0xA6),
	/**
	 * wifi模块状态请求
	 */
	WIFI_STATUS_REQUEST((byte)0xA7,true),
	/**
	 * wifi模块状态响应
	 */
	WIFI_STATUS_RESPOND((byte)0xA8,true),
	/**
	 * 故障报告确认
	 */
	DEV_BREAKDOWN_RES((byte)0xA9);
	
	byte mID;
	/**
	 * Only the WiFi status request and respond commands set this, through the two-argument
	 * constructor.
	 */
	boolean mHasSubCmd=false;
	
	private ModuleCmdType(byte id) {
		mID=id;
	}
	
	private ModuleCmdType(byte id, boolean hasSubCmd) {
		mID=id;
		this.mHasSubCmd=hasSubCmd;
	}

	@Override
	public byte getByteID() {
		return mID;
	}


	public boolean hasSubCmd() {
		return mHasSubCmd;
	}
	/**
	 * Linear search over the values; an unknown byte gives null, which initFromBuffer treats as an
	 * invalid frame.
	 */
	public static ModuleCmdType fromID(byte id){
		for(ModuleCmdType m:ModuleCmdType.values()){
			if(m.getByteID()==id)
				return m;
		}
		return null;
	}
	

}
