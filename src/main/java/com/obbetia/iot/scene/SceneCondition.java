/*
 * Holds one key, value and operator test for a status map, read and written by Gson under the
 * names key, value and op. Equality and hashing cover all three fields.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;

public class SceneCondition {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private Object value;
    /**
     * Gson keeps this EQU default when the JSON omits op, because the class has a no-argument
     * constructor.
     */
    @SerializedName("op")
    private SceneOp op = SceneOp.EQU;

    public void setOp(SceneOp op) {
        this.op = op;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Lets a subclass that adds state refuse equality with this type, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SceneCondition;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SceneCondition)) return false;
        SceneCondition other = (SceneCondition) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$key = this.getKey();
        Object other$key = other.getKey();
        if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
        Object this$value = this.getValue();
        Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value))
            return false;
        Object this$op = this.getOp();
        Object other$op = other.getOp();
        if (this$op == null ? other$op != null : !this$op.equals(other$op)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642. The 43 added
        // for each null field means a null still changes the hash.
        int PRIME = 59;
        int result = 1;
        Object $key = this.getKey();
        result = result * PRIME + ($key == null ? 43 : $key.hashCode());
        Object $value = this.getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        Object $op = this.getOp();
        result = result * PRIME + ($op == null ? 43 : $op.hashCode());
        return result;
    }

    public String getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public SceneOp getOp() {
        return this.op;
    }

    @Override
    public String toString() {
        return "[key:" + key + ",value:" + value + ", op:" + op + "]";
    }
}
