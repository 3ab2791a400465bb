/*
 * Class-based listener base: getType is fixed to null, so subclasses describe the target through
 * getCls.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

import java.lang.reflect.Type;

public abstract class ResponseClassListener<T, E extends ApiResponse<T>> implements ResponseBaseListener<T, E> {

	@Override
	public Type getType() {
		return null;
	}

}
