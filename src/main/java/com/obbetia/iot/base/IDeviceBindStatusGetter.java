/*
 * Declares the listener-based bind-status lookup and three named integer status constants.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

public interface IDeviceBindStatusGetter {
	
	public static final int NOT_ACTIVATED = 1;
	public static final int ACTIVATED = 2;
	public static final int BINDED = 3;
	
	public boolean getBindStatus(String deviceId, ResponseListener<DeviceBindStatus,  ApiResponse<DeviceBindStatus>> listener);

}
