/*
 * Light control contract that combines LightListener registration with enable checks, scene
 * setting and state reading.
 */
package com.obbetia.light;

import com.obbetia.core.ListenerManagerInf;

public interface LightManagerInterface extends ListenerManagerInf<LightListener>{
	/**
	 * 灯光总开关是否可用
	 */
	boolean isEnabled();
	
	/**
	 * 设置灯光场景
	 */
	boolean setScene(LightScene scene);
	
	/**
	 * 获取灯光的状态
	 */
	int getState();
}
