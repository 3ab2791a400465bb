/*
 * Listener base for replies read as plain ApiResponse with an Object payload, reported through
 * getCls.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

public abstract class ResponseClassBasicListener extends ResponseClassOneListener<Object> {

	@Override
	public Class getCls() {
		return ApiResponse.class;
	}

}
