/*
 * Sets a device's added flag by searching for its UID among the devices that UpdatorManager
 * provides. Also holds constant groups for protocol types, broadcast action strings and device
 * introduction methods, and an enum of spoken operation verbs.
 */
package com.obbetia.core;

import com.obbetia.iot.updator.UpdatorManager;

import java.util.List;

public class DeviceUtils {
    /** @brief 属性是否已被添加 （通过设备是否已被存储判断）*/
    public static boolean updateIsAdded(DeviceInf device) {
        // Only devices that also implement DeviceUpdator can take the flag; null or any other
        // device gives false, and no lookup is done.
        if (device == null || !DeviceUpdator.class.isAssignableFrom(device.getClass())){
            return false;
        }
        List<DeviceInf> lists = UpdatorManager.getProvidedDevices();
        // With no provided list, the flag is left unchanged and false is returned.
        if (lists == null) {
            return false;
        }

        DeviceUpdator d = (DeviceUpdator)device;
        // The first device with the same UID sets the flag to true, and a device missing from the
        // list sets it to false; in both cases the result is whatever updateIsAdd returns.
        for (DeviceInf dev : lists) {
            if (dev.getDeviceUID().equals(device.getDeviceUID())) {
                return d.updateIsAdd(true);
            }
        }

        return d.updateIsAdd(false);
    }

    /**
     * 该类实际含义：设备协议类型 保存
     * */
    public static class PROTOCOL_TYPE {
        /**
         * 1, 2, 4 and 8 are distinct bits, and PROTOCOL_TYPE_TCP_MQTT is 5, which equals TCP (1) |
         * MQTT (4), so each part of a combined value can be tested with a bitwise AND.
         */
        public static final int PROTOCOL_TYPE_NONE = 0 ;
        public static final int PROTOCOL_TYPE_TCP = 1 ;
        public static final int PROTOCOL_TYPE_UDP = 2 ;
        public static final int PROTOCOL_TYPE_MQTT = 4 ;
        public static final int PROTOCOL_TYPE_TCP_MQTT = 5 ;
        public static final int PROTOCOL_TYPE_ALLJOYN = 8 ;
    }

    /** 该类实际含义：智能SDK 广播发送 */
    public static class SMART_BROADCAST {
        /** 设备发现 */
        public static final String SMART_BROADCAST_DISCOVERED_DEVICELIST = "com.obbetia.smartsdk.broadcast.discovered_devicelist";
        /** 设备列表更新：请重新获取设备列表 */
        public static final String SMART_BROADCAST_DEVICELIST_CHANGED  = "com.obbetia.smartsdk.broadcast.devicelist_changed";
        /** 设备名称更新 */
        public static final String SMART_BROADCAST_DEVICENAME_CHANGED  = "com.obbetia.smartsdk.broadcast.devicename_changed";
        /** 连接状态更改 */
        public static final String SMART_BROADCAST_CONNECTED_STATUS     = "com.obbetia.smartsdk.broadcast.connected_status";
        /** 配置状态更改 */
        public static final String SMART_BROADCAST_CONFIGURE_STATUS    = "com.obbetia.smartsdk.broadcast.configure_status";
        /** 收到的数据 */
        public static final String SMART_BROADCAST_TRANSMIT_RECEIVE_DATA   = "com.obbetia.smartsdk.broadcast.transmit_receive_data";
    }

    /**
     *  设备激活时的 判断依据  用于加设备
     */
    public static class INTRODUCE_ADD_TYPE {
        /** EasyLink配网   */
        public static final int INTRODUCE_EASYLINK = 1;
        /** SmartConfig配网   */
        public static final int INTRODUCE_SMARTCONFIG = 2;
    }

    /**
     * 语音操作动词
     */
    public enum OPERATION {
        OPERATION_SWITCH_OPEN,
        OPERATION_SWITCH_CLOSE,
        OPERATION_MODE_AUTO,
        OPERATION_MODE_COLD,
        OPERATION_MODE_DEHUM,
        OPERATION_MODE_WIND,
        OPERATION_MODE_HEAT,
        OPERATION_WINDSPEED_AUTO,
        OPERATION_WINDSPEED_ONE,
        OPERATION_WINDSPEED_TWO,
        OPERATION_WINDSPEED_THREE,
        OPERATION_WINDSPEED_FOUR,
        OPERATION_WINDSPEED_FIVE,
        OPERATION_WINDSPEED_NOLIMIT,
        OPERATION_WINDSWEEP_UPDOWN,
        OPERATION_WINDSWEEP_LEFTRIGHT,
        /**
         * Sixteen constants come before this one, so each temperature verb's ordinal equals its
         * degree value; for example, OPERATION_TEMPERATION_24.ordinal() is 24. Inserting a
         * constant above these breaks that match.
         */
        OPERATION_TEMPERATION_16,
        OPERATION_TEMPERATION_17,
        OPERATION_TEMPERATION_18,
        OPERATION_TEMPERATION_19,
        OPERATION_TEMPERATION_20,
        OPERATION_TEMPERATION_21,
        OPERATION_TEMPERATION_22,
        OPERATION_TEMPERATION_23,
        OPERATION_TEMPERATION_24,
        OPERATION_TEMPERATION_25,
        OPERATION_TEMPERATION_26,
        OPERATION_TEMPERATION_27,
        OPERATION_TEMPERATION_28,
        OPERATION_TEMPERATION_29,
        OPERATION_TEMPERATION_30,
        OPERATION_TEMPERATION_31,
        OPERATION_LIGHT_CONTROL_CONTROL

    }

    public static void main(String[] args){

    }
}
