/*
 * Type-based listener base for ApiResponse<T>: getCls is fixed to null, so subclasses supply
 * getType.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

public abstract class ResponseTypeOneListener<T> implements ResponseBaseListener<T, ApiResponse<T>> {

	@Override
	public Class getCls() {
		return null;
	}

}
