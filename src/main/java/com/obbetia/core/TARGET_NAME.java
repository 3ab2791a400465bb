/*
 * Maps known device models to a 16-bit type id, a display name and a lowercase lookup name, and
 * converts between ids, names and constants. Lookups scan the constants in declaration order, so
 * when two constants share an id the first one wins. Ids that are not in the enum can be
 * registered at run time with addModel. ID2Name and String2ID then use that static map as a
 * fallback after the enum.
 */
package com.obbetia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief Target 本地设备名称
 */

public enum TARGET_NAME {
    /**
     * The ids 0x0201 and 0x0301 each appear twice, and fromID returns the earlier constant, for
     * example AIR_CONDITIONER_OBBETIA for 0x0201.
     */
    HEALTH_BELTER("倍泰健康", (short) 0x0101),

    AIR_CONDITIONER_OBBETIA("创维空调", (short) 0x0201),
    AIR_PURIFIER_OBBETIA("创维空气净化器", (short) 0x0301),
    AIRCONDITIONER_OBBETIA("创维空调", (short) 0x0201),
    AIRPURIFIER_OBBETIA("创维空气净化器", (short) 0x0301),
    CAMERA_ZHIMEIDA("智美达摄像头", (short) 0x0401),
    LIGHT_OBBETIA("创维智能灯", (short) 0x0501),
    LIGHT_XIAOMING("小明智能灯", (short) 0x0502),
    GATEWAY_ORVIBO("欧瑞博设备", (short) 0x0801),
    SWEEPER_JSW("极思维扫地机", (short) 0x0701),
    WATER_PURIFIER_OBBETIA("创维净水器", (short) 0x0d01),
    WASHING_MACHINE_OBBETIA("创维洗衣机", (short) 0X1101),
    REFRIGERATOR_OBBETIA("创维冰箱", (short) 0X1201),
    DISTANCE_DETECTOR_OBBETIA("距离传感器", (short) 0X4001),
    VIDEO_DOOR_BELL_OBBETIA("创维可视门铃", (short) 0X1301),
    VIDEO_DOOR_BELL_QIWO("奇沃可视门铃", (short) 0X1302),
    CAMERA_OBBETIA("创维摄像头", (short) 0X0402),
    CAMERA_QIWO("奇沃摄像头", (short) 0X0403);

    /**
     * Derived from the constant name: AIR_CONDITIONER_OBBETIA becomes "airconditionerskyworth",
     * the same as AIRCONDITIONER_OBBETIA.
     */
    private String mName = this.name().toLowerCase().replaceAll("_", "");   /*本地命名、字符串命名 使用*/
    private String mDisplayName;        /***显示的 名字*/
    private short mID;                  /*** TARGET_ID: 型号 */
    /**
     * Holds the id as decimal text, so the string "513" matches the constant with id 0x0201.
     */
    private String mIDName;


    TARGET_NAME(String displayName, short typeID) {
        this.mDisplayName = displayName;
        this.mID = typeID;
        this.mIDName = String.valueOf(typeID);
    }

    public short getId() {
        return mID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getName() {
        return mName;
    }

    /**
     * @brief 通过ID查询设备枚举类
     * @param targetID TARGET_TYPE
     * @return 枚举类，若查询失败，返回null
     */
    public static TARGET_NAME fromID(short targetID) {
        for(TARGET_NAME e : TARGET_NAME.values()){
            if (e.mID == targetID)
                return e;
        }
        return null;
    }

    /**
     * @brief ID转显示设备名称
     * @note 无法获取到时,返回"未知设备"
     * @param id 设备型号
     * @return 设备名称
     */
    public static String ID2DisplayName(short id) {
        String result="未知设备";
        TARGET_NAME configDevice = TARGET_NAME.fromID(id);
        if (configDevice != null) {
            result = configDevice.mDisplayName;
        }

        return  result;
    }


    /**
     * @brief 获取型号ID表示的名称
     * @param id 型号
     * @return 字符串描述
     */
    public static String ID2Name(short id) {
        // Tries the enum first, then names added with addModel, then the decimal id, so the result
        // is never null; 0x0201 gives "airconditionerobbetia" and an unregistered 4000 gives
        // "4000".
        String result =String.valueOf( id);

        TARGET_NAME configDevice = TARGET_NAME.fromID(id);
        if (configDevice != null) {
            result = configDevice.mName;
        }else {
            // The id is widened to int before the lookup because the map keys are Integer, and a
            // boxed Short would never match.
            result= sExtraModelMap.get((int)id);
            if(result==null){
                result=String.valueOf( id);
            }
        }

        return  result;
    }

    /**
     * @brief 字符串转TARGET_ID
     * @param name 设备型号名称 / TARGET_ID
     * @return TARGET_ID; 若无法找到匹配，则返回null
     */
    public static Integer String2ID(String name) {
        // Tries the enum by lookup name, display name or id text, then the string parsed as a
        // number, then a reverse search of the names added with addModel. A parsed number is
        // returned even when no model has that id.
        TARGET_NAME target = TARGET_NAME.fromName(name);
        if(target != null){
            return (int)target.getId();
        }
        try {
            int id = Integer.valueOf(name);
            return id;
        }catch (Exception e){
            for(Map.Entry<Integer,String> item:sExtraModelMap.entrySet()){
                if(item.getValue().equals(name)){
                    return item.getKey();
                }
            }
        }
        return null;
    }

    /**
     * @brief 通过名称查询设备枚举类
     * @param name  根据target显示名字；名字中"_" 替换为"",根据TARGET_TYPE
     * @return 枚举类，若查询失败，返回null
     */
    public static TARGET_NAME fromName(String name) {
        for(TARGET_NAME e : TARGET_NAME.values()){
            // This calls the equals(String) overload below, not Object.equals, because name is
            // declared as a String.
            if (e.equals(name))
                return e;
        }
        return null;
    }

    public boolean equals(String name) {
        if (name == null)
            return false;

        // There are three ways to match: the lookup name ignoring case and any underscores in the
        // input, so "Air_Conditioner_Obbetia" works; the display name ignoring case; or the exact
        // decimal id text.
        return mName.equalsIgnoreCase(name.replaceAll("_", ""))
                || mDisplayName.equalsIgnoreCase(name)
                || mIDName.equals((name));
    }

    /**
     * Only addModel fills this map, and a repeated id replaces the earlier name.
     */
    private static HashMap<Integer,String> sExtraModelMap=new HashMap<>();

    public static void addModel(Integer id,String name){
        sExtraModelMap.put(id,name);
    }
}
