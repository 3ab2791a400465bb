/*
 * Carries an error code and a list of DeviceFunction records, each a set of string properties with
 * plain getters and setters. Nothing is checked or given a default, so getData returns null until
 * setData is called.
 */
package com.ixralin.obbetia.nankin.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceFunctionList implements Serializable{
	String errCode;
	/**
	 * The same list reference is stored and returned, so changes made through getData affect this
	 * object.
	 */
	ArrayList<DeviceFunction> data;
	
	
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public ArrayList<DeviceFunction> getData() {
		return data;
	}
	public void setData(ArrayList<DeviceFunction> data) {
		this.data = data;
	}



	/**
	 * As a non-static inner class, each DeviceFunction holds a reference to the DeviceFunctionList
	 * that created it. It must therefore be built through an outer instance, and serializing it
	 * also serializes that outer list.
	 */
	public class DeviceFunction implements Serializable{
		String device_name;
		String  protocol_code;
		String  code;
		String  protocol_child;
		String  model_type;
		String  protocol_name;
		String protocol;
		public String getProtocol() {
			return protocol;
		}
		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}
		public String getDevice_name() {
			return device_name;
		}
		public void setDevice_name(String device_name) {
			this.device_name = device_name;
		}
		public String getProtocol_code() {
			return protocol_code;
		}
		public void setProtocol_code(String protocol_code) {
			this.protocol_code = protocol_code;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getProtocol_child() {
			return protocol_child;
		}
		public void setProtocol_child(String protocol_child) {
			this.protocol_child = protocol_child;
		}
		public String getModel_type() {
			return model_type;
		}
		public void setModel_type(String model_type) {
			this.model_type = model_type;
		}
		public String getProtocol_name() {
			return protocol_name;
		}
		public void setProtocol_name(String protocol_name) {
			this.protocol_name = protocol_name;
		}
		
		
		
	}
}
