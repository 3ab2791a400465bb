/*
 * An action that a scene drives: a map of target values plus an optional delay, handed to its
 * owner when executed.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SceneOutput extends SceneIoBase {

    @SerializedName("values")
    private Map<String, Object> values;
    @SerializedName("delay")
    private Integer delay;

    /**
     * Needs the output to be enabled and attached; the owner's addOutput result is returned
     * unchanged.
     */
    public boolean execute() {
        if (!getEnable()) return false;
        if (owner == null) {
            return false;
        }
        return owner.addOutput(this);
    }

    public Object getValue(String key) {
        if (key == null || values == null) {
            return null;
        }
        return values.get(key);
    }

    /**
     * Expects a non-null map. With one entry, that value is returned whatever its key; otherwise
     * primary, power and then main are tried. Example: {power=true, level=3} has no primary, so
     * true is returned.
     */
    public Object getPrimaryValue() {
        if (values.size() == 0) return null;
        if (values.size() == 1) return values.values().iterator().next();

        // otherwise try primary, power, then main
        Object val = values.get("primary");
        if (val != null) {
            return val;
        }
        val = values.get("power");
        if (val != null) {
            return val;
        }
        val = values.get("main");
        return val;
    }

    public Integer getDelay() {
        return this.delay;
    }

    public SceneOutput setDelay(Integer delay) {
        this.delay = delay;
        return this;
    }

    public Map<String, Object> getValues() {
        return this.values;
    }
}
