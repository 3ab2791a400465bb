/*
 * Callback base that reports only a code and a message on success or failure, with both handlers
 * empty by default and an optional context object kept for subclasses.
 */
package com.obbetia.iot.base;

public class ResponseCodeListener<T> {
	protected T mResponseContext;

	public ResponseCodeListener() {

	}

	public ResponseCodeListener(T obj) {
		this.mResponseContext = obj;
	}

	public void onSuccess(int code, String message) {

	}

	public void onFail(int code, String message) {

	}

}
