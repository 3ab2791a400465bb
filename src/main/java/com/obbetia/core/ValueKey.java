/*
 * Names the string keys used for device values. isPrimaryKey accepts exactly "power", "primary"
 * and "main", case-sensitively; "mode" and null are not primary keys.
 */
package com.obbetia.core;

public class ValueKey
{
	public static final String MODE_KEY = "mode";
	public static final String MAIN_KEY = "main";
	public static final String PRIMARY_KEY = "primary";
	public static final String POWER_KEY = "power";

	public static boolean isPrimaryKey(String key)
	{
		if (key == null)
		{
			return false;
		}
		else if (key.equals(ValueKey.POWER_KEY))
		{
			return true;
		}
		else if (key.equals(ValueKey.PRIMARY_KEY))
		{
			return true;
		}
		else if (key.equals(ValueKey.MAIN_KEY))
		{
			return true;
		}
		return false;
	}
}
