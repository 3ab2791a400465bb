/*
 * Adds two accessors to the response callback that describe the parse target, either a generic
 * Type or a raw Class.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

import java.lang.reflect.Type;

public interface ResponseBaseListener<T, E extends ApiResponse<T>> extends ResponseListener<T, E>{
	Type getType();
	Class getCls();
}
