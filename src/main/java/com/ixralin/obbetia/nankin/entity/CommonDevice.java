/*
 * Holds a device's DeviceInf together with model, name, type and UID strings copied from it, plus
 * an online flag that callers set separately.
 */
package com.ixralin.obbetia.nankin.entity;

import com.obbetia.core.DeviceInf;

import java.io.Serializable;

/**
 * 通用设备
 *
 */
public class CommonDevice implements Serializable {

	String model;
	String name;
	String type;
	String uid;
	DeviceInf deviceInf;
	boolean isOnLine;

	public String getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}

	public boolean isOnLine() {
		return isOnLine;
	}

	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}

	public DeviceInf getDeviceInf() {
		return deviceInf;
	}

	/**
	 * The cached strings are copied once here and do not change if the DeviceInf changes later; a
	 * null argument throws NullPointerException.
	 */
	public void setDeviceInf(DeviceInf deviceInf) {
		this.deviceInf = deviceInf;
		this.model = deviceInf.getDeviceModel();
		this.name = deviceInf.getDeviceName();
		this.type = deviceInf.getDeviceType();
		this.uid = deviceInf.getDeviceUID();
	}

}
