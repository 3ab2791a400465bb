/*
 * Maps each device category to a display name in Chinese, a numeric id and a lowercase name
 * without underscores, and converts between these three forms. fromID and fromName do linear scans
 * over the constants and return the first match, or null if none matches. String2ID and ID2Name
 * fall back to a static id-to-name map for types outside the enum; addType fills that map at
 * runtime. ID2Name falls back further to the decimal id, and ID2DisplayName falls back to a fixed
 * unknown-type label.
 */
package com.obbetia.core;

import java.util.HashMap;
import java.util.Map;

public enum TARGET_TYPE
{
    HEALTH("健康", (short) 1), //0x01
    AIR_CONDITIONER("空调", (short) 2), //0x02
    /**
     * Shares id 2 with AIR_CONDITIONER and has the same derived name "airconditioner", so fromID
     * and fromName return AIR_CONDITIONER for both, since it is declared first.
     */
    AIRCONDITIONER("空调", (short) 2),
    AIR_PURIFIER("空净", (short) 3), //0x03
    AIRPURIFIER("空净", (short) 3),
    CAMERA("摄像头", (short) 4), //0x04
    LIGHT("智能灯", (short) 5),  //0x05
    SOCKET("智能插座", (short) 6), //0x06
    SWEEPER("扫地机", (short) 7), //0x07
    GATEWAY("网关", (short) 8), //0x08
    CURTAIN("窗帘", (short) 0x10),//0x10,切记不要改动
    WATER_PURIFIER("净水器", (short) 0x0D),
    WASHING_MACHINE("洗衣机", (short) 0x11),
    PULSATOR_WASHING_MACHINE("波轮洗衣机", (short) 0x25),
    REFRIGERATOR("冰箱", (short) 0x12),
    VIDEO_DOOR_BELL("可视门铃", (short) 0x13),
    TV("电视", (short) 0x16),
	
    DISTANCE_DETECTOR("距离传感器", (short)0x40),
    TEMPERATURE_SENSOR("温度传感器", (short)0x41),
    HUMIDITY_SENSOR("湿度传感器", (short)0x42),
    AIR_PURITY_SENSOR("空气质量传感器", (short)0x43),
    FLAMMABLE_GAS__SENSOR("可燃气体传感器", (short)0x44),
    INFRARED_SENSOR("红外人体传感器", (short)0x45),
    SMOKE_SENSOR("烟雾传感器", (short)0x46),
    MAGNETIC("门磁", (short)0x47),
    WATER_SENSOR("水浸传探测器", (short)0x48),
    CO_SENSOR("一氧化碳报警器", (short)0x49),
    SOS_SENSOR("紧急按钮", (short)0x4A),
    WIFI_MODULE("通用WiFi模块", (short) 0xFF);//0xFF

    private String mDisplayName;
    private short mId;
    private String mName;

    TARGET_TYPE(String displayName, short id)
    {
        // Drops all underscores after lowercasing: WATER_PURIFIER becomes "waterpurifier", and
        // FLAMMABLE_GAS__SENSOR becomes "flammablegassensor".
        mName = this.name().toLowerCase().replaceAll("_", "");
        mDisplayName = displayName;
        mId = id;
    }

    public short getId()
    {
        return mId;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Holds ids registered through addType that have no constant; a later addType with the same id
     * replaces the name.
     */
    private static HashMap<Integer, String> sExtraTypeMap = new HashMap<>();

    public static void addType(Integer id, String name)
    {
        sExtraTypeMap.put(id, name);
    }

    public static TARGET_TYPE fromID(short id)
    {
        for (TARGET_TYPE t : TARGET_TYPE.values())
        {
            if (t.mId == id)
            {
                return t;
            }
        }
        return null;
    }

    public static String ID2DisplayName(short id)
    {
        TARGET_TYPE t = fromID(id);
        if (t != null)
        {
            return t.mDisplayName;
        }
        else
        {
            return "未知类型";
        }
    }

    /**
     * Tries three lookups in order: a constant matched by name or display name, then a decimal
     * parse (for example "13" gives 13), then a reverse search of the extra-type map. It returns
     * null if all three fail, including for a null name, since the parse exception is caught.
     */
    public static Integer String2ID(String name)
    {
        Integer value = null;
        TARGET_TYPE t = fromName(name);
        if (t != null)
        {
            value = (int) t.getId();
        }
        else
        {
            try
            {
                value = Integer.valueOf(name);
            }
            catch (Exception e)
            {
                for (Map.Entry<Integer, String> i : sExtraTypeMap.entrySet())
                {
                    if (i.getValue().equals(name))
                    {
                        value = i.getKey();
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * If no constant has the id, it uses the extra-type map, then the decimal text of the id, so
     * an unregistered 0x30 gives "48".
     */
    public static String ID2Name(short id)
    {
        String name = null;
        TARGET_TYPE t = fromID(id);
        if (t != null)
        {
            name = t.mName;
        }
        else
        {
            String extraName = sExtraTypeMap.get((int) id);
            if (extraName != null)
            {
                name = extraName;
            }
            else
            {
                name = Short.toString(id);
            }
        }
        return name;
    }

    /**
     * Relies on the equals(String) overload, so both "air_purifier" and the display name resolve
     * to AIR_PURIFIER.
     */
    public static TARGET_TYPE fromName(String name)
    {
        for (TARGET_TYPE t : TARGET_TYPE.values())
        {
            if (t.equals(name))
                return t;
        }
        return null;
    }

    /**
     * Overloads Object.equals rather than overriding it. It matches the derived name
     * case-insensitively after removing underscores from the input, so "Air_Purifier" matches, or
     * the exact display name.
     */
    public boolean equals(String s)
    {
        if (s == null)
        {
            return false;
        }
        return (this.mName.equalsIgnoreCase(s.replaceAll("_", ""))
                || this.mDisplayName.equals(s));
    }

    @Override
    public String toString()
    {
        return "TARGET_TYPE{" +
                getName() +
                '}';
    }
}
