/*
 * Core callback: onSuccess gets the parsed payload together with its whole response, and onFail
 * gets a code and a message.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

public interface ResponseListener<E, T extends ApiResponse<E>> {
	public void onSuccess(E obj, T response);

	public void onFail(int code, String messages);
}
