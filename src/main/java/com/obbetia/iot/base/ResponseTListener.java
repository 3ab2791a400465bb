/*
 * Deprecated payload-only callback that offers onData and onFail with a code and a message.
 */
package com.obbetia.iot.base;

@Deprecated
public interface ResponseTListener<T> {
	public void onData(T obj);

	public void onFail(int code, String messages);
}
