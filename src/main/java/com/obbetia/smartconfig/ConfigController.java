/*
 * Contract for delivering Wi-Fi credentials: start or stop sending with credentials passed
 * directly, or store them first and then toggle sending.
 */
package com.obbetia.smartconfig;

public interface ConfigController {
	boolean startConfig(String ssid,String pwd) throws Exception;
	boolean stopConfig();
	boolean isRunning();
	
	void setConfigData(String ssid, String password) throws Exception;
	/**
	 * 切换发送状态：正在发送时停止，否则开始发送
	 */
	boolean sendConfig();
	/**
	 * 调用过setConfigData才返回true
	 */
	boolean hasConfigData();
}
