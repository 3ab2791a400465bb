/*
 * Shortcut for class-based listeners whose response type is ApiResponse holding payload T.
 */
package com.obbetia.iot.base;

import com.obbetia.iot.net.ApiResponse;

public abstract class ResponseClassOneListener<T> extends ResponseClassListener<T, ApiResponse<T>>{

}
