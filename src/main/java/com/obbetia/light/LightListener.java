/*
 * Callbacks for light data updates and for errors raised while setting lights.
 */
package com.obbetia.light;

public interface LightListener {
	/**
	 *  灯光数据更新回调
	 */
	void onUpdated();
	
	/**
	 * 灯光设置错误回调
	 */
	void onError(String error);
}
