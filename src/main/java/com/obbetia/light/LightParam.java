/*
 * Light parameter keys; fromName accepts only the exact names FACTOR and BIAS and throws
 * IllegalArgumentException for any other name.
 */
package com.obbetia.light;

public enum LightParam {
	FACTOR,	// 灯光因子
	BIAS ;	// 灯光偏差
	
	public static LightParam fromName(String name)
	{
		return Enum.valueOf(LightParam.class, name);
	}
	
	public static LightParam[] copyValues()
	{
		return values().clone();
	}
}
