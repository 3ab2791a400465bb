/*
 * Holds a bind-status reply that Gson fills from the status_code and status_desc JSON keys, and
 * exposes both values through getters.
 */
package com.obbetia.iot.base;

import com.google.gson.annotations.SerializedName;

public class DeviceBindStatus{
	@SerializedName("status_code")
	int statusCode;
	@SerializedName("status_desc")
	String statusDesc;
	public int getStatusCode() {
		return statusCode;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	
	
}
