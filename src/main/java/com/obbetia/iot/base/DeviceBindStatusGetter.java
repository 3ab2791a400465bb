/*
 * Asks the smart-device server for a device's bind status. getBindStatus wraps the device id in a
 * one-field JSON body and posts it as text to a relative path on a client built from the
 * smart-device base URL. JsonResponseHandler parses the reply into ApiResponse<DeviceBindStatus>
 * and hands it to the caller's listener.
 */
package com.obbetia.iot.base;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.JsonResponseHandler;
import com.obbetia.iot.net.SignedHttpClient;
import com.obbetia.utils.Logger;

public class DeviceBindStatusGetter implements IDeviceBindStatusGetter {

	private SignedHttpClient mHttpImp;
	private static final String url = "device/getstatus";
	public DeviceBindStatusGetter(Context context) {
		mHttpImp = new SignedHttpClient(context,
				SkySdkConstants.getSmartDeviceBaseUrl());
	}
	public static DeviceBindStatusGetter newInstance(Context context){
		return new DeviceBindStatusGetter(context);
	}

	@Override
	public boolean getBindStatus(String deviceId, ResponseListener<DeviceBindStatus,  ApiResponse<DeviceBindStatus>> listener) {
		// A null id sends no request and returns false, and the listener is never called.
		if (deviceId == null)
			return false;
		String data = "{\"deviceid\":\"" + deviceId + "\"}";
		Logger.i("getBindStatus post data: " + data);
		// The result is whatever postText returns; the anonymous TypeToken keeps the full generic
		// type so the handler can build DeviceBindStatus inside ApiResponse.
		return mHttpImp.postText(url, data,
				new JsonResponseHandler((new TypeToken<ApiResponse<DeviceBindStatus>>() {}).getType(), listener));
	}

}
