/*
 * Maps device names taken from TARGET_TYPE to the DeviceState subclass used for that device, and
 * creates fresh instances on demand. The map is static and filled once when the class loads;
 * register adds or replaces entries afterwards.
 */
package com.obbetia.iot.state;

import com.obbetia.core.TARGET_TYPE;

import java.util.HashMap;

public class StateRegistry {
    public static HashMap<String, Class<? extends DeviceState>> STATE_CLASSES = new HashMap<>();
    static {
        STATE_CLASSES.put(TARGET_TYPE.REFRIGERATOR.getName(), RefrigeratorState.class);
        STATE_CLASSES.put(TARGET_TYPE.WASHING_MACHINE.getName(), RollWasherState.class);
        STATE_CLASSES.put(TARGET_TYPE.WATER_PURIFIER.getName(), WaterPurifierState.class);
        STATE_CLASSES.put(TARGET_TYPE.AIR_CONDITIONER.getName(), AirConditionerState.class);
    }

    public static Class<? extends DeviceState> getStateClass(Object key) {
        return STATE_CLASSES.get(key);
    }

    public static boolean containsType(Object key) {
        return STATE_CLASSES.containsKey(key);
    }

    /**
     * Returns the class previously stored under the key, or null if there was none.
     */
    public static Class<? extends DeviceState> register(String key, Class<? extends DeviceState> value) {
        return STATE_CLASSES.put(key, value);
    }

    public static boolean containsStateClass(Object value) {
        return STATE_CLASSES.containsValue(value);
    }

    /**
     * Needs a no-argument constructor. Returns null for an unknown name, or after printing the
     * trace when instantiation or access fails.
     */
    public static DeviceState createState(String deviceName){
        Class<? extends DeviceState> stateClass = getStateClass(deviceName);
        if(stateClass == null)return null;
        try {
            DeviceState deviceState = stateClass.newInstance();
            return deviceState;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
