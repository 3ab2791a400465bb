/*
 * One device step in a scene, read from JSON: a device id, a name, a type, an enabled flag, a map
 * of values and a delay. A transient availability flag is kept only at runtime and is not
 * serialized. Each accessor creates the values map on first use, so callers can read and put
 * without null checks. Equality is by device id, which Scene.addAction and removeAction rely on.
 */
package com.obbetia.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SceneAction {
    
    @SerializedName("name")
    private String name;
    @SerializedName("deviceID")
    private String deviceId;
    @SerializedName("deviceType")
    private Integer deviceType;
    /**
     * Runtime-only flag set through setAvailable and left out of JSON.
     */
    private transient Boolean available;
    /**
     * Boxed, so null means the JSON had no enable key; the same holds for deviceType and delay.
     */
    @SerializedName("enable")
    private Boolean enabled;
    @SerializedName("value")
    private Map<String, Object> values;
    @SerializedName("delay")
    private Integer delay;


    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getAvailable() {
        return available;
    }

    public Map<String, Object> getValues() {
        if (values == null) {
            values = new HashMap<>();
        }
        return values;
    }

    /**
     * Returns null both for a missing key and for a key stored with null, and even this read
     * creates the map.
     */
    public Object getValue(String key) {
        if (values == null) {
            values = new HashMap<>();
        }
        return values.get(key);
    }

    /**
     * Returns the previous value for the key, or null if there was none.
     */
    public Object putValue(String key, Object value) {
        if (values == null) {
            values = new HashMap<>();
        }
        return values.put(key, value);
    }

    public Integer getDelay() {
        return delay;
    }


    public SceneAction setAvailable(Boolean available) {
        this.available = available;
        return this;
    }

    public SceneAction setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SceneAction setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Equal to any SceneAction whose device id matches by Utils.equals; otherwise identity
     * decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (SceneAction.class.isAssignableFrom(obj.getClass())) && Utils.equals(((SceneAction) obj).getDeviceId(), deviceId)) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SceneAction{" +
                "Name='" + name + '\'' + "DeviceID='" + deviceId + '\'' +
                ", DeviceType=" + deviceType +
                ", Enable=" + enabled +
                ", Available=" + available +
                ", Value=" + values +
                ", Delay=" + delay +
                '}';
    }
}
