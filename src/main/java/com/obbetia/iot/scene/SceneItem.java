/*
 * Models a scene, deserialized by Gson, with one input that triggers it and a list of outputs it
 * drives. When the scene is enabled, toggle runs every enabled output through its owner;
 * SceneInput calls it once its conditions fit. setEnable pushes the scene flag down to the input,
 * which then joins or leaves its device owner, and setOutputEnabled does the same for one listed
 * output. Equality and hashing cover all fields, mutable ones included.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.core.SceneType;
import com.obbetia.utils.Logger;

import java.util.List;

public class SceneItem {
    @SerializedName("sceneType")
    private SceneType type;
    @SerializedName("id")
    private String sceneId;
    @SerializedName("name")
    private String name;
    @SerializedName("enable")
    private Boolean enable = true;
    @SerializedName("variable")
    private Boolean variable = true;

    @SerializedName("input")
    private SceneInput input;
    @SerializedName("outputs")
    private List<SceneOutput> outputs;

    public void setType(SceneType type) {
        this.type = type;
    }

    public void setInput(SceneInput input) {
        this.input = input;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setOutputs(List<SceneOutput> outputs) {
        this.outputs = outputs;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SceneItem;
    }

    /**
     * Returns the input's own result, so true means the input changed and re-registered with its
     * owner. With no input it returns false even though the scene flag changed.
     */
    boolean setEnable(Boolean b) {
        if (enable == b) {
            return false;
        }
        enable = b;
        if (input != null) return input.setEnable(b);
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns this so calls can be chained.
     */
    SceneItem setVariable(Boolean variable) {
        this.variable = variable;
        return this;
    }

    /**
     * Counts an output only if it is enabled and attached to an active owner; a null list gives
     * false.
     */
    public boolean hasEnabledOutput() {
        if (outputs == null) {
            return false;
        }
        for (SceneOutput o : outputs) {
            if (o.getEnable() && o.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true once the scene is enabled and has outputs, even if none ran, and each output's
     * execute result is ignored. Example: with outputs [a enabled, b disabled], only a.execute()
     * is called and the result is true.
     */
    public boolean toggle() {
        Logger.i("SceneItem toggle name " + name);
        if (!enable) {
            Logger.i("SceneItem toggle not enable ");

            return false;
        }
        if (outputs == null) {
            Logger.e("SceneItem toggle outputs == null");
            return false;
        }
        for (SceneOutput o : outputs) {
            Logger.i("SceneItem toggle " + o.resolveDeviceType() + " enable:" + o.getEnable() + " available:" + o.isActive());
            // execute also returns false for an output with no owner, so unattached outputs are
            // skipped without notice.
            if (o.getEnable()) o.execute();
        }
        return true;
    }

    /**
     * contains uses SceneOutput equality, which is instance identity, so only the very object held
     * in the list is found.
     */
    public boolean setOutputEnabled(SceneOutput output, boolean b) {
        if (outputs == null) {
            return false;
        } else if (outputs.contains(output)) {
            return output.setEnable(b);
        }
        return false;
    }

    public List<SceneOutput> getOutputs() {
        return this.outputs;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SceneItem)) return false;
        SceneItem other = (SceneItem) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$type = this.getType();
        Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        Object this$sceneId = this.getSceneId();
        Object other$sceneId = other.getSceneId();
        if (this$sceneId == null ? other$sceneId != null : !this$sceneId.equals(other$sceneId))
            return false;
        Object this$name = this.getName();
        Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        Object this$enable = this.getEnable();
        Object other$enable = other.getEnable();
        if (this$enable == null ? other$enable != null : !this$enable.equals(other$enable))
            return false;
        Object this$variable = this.getVariable();
        Object other$variable = other.getVariable();
        if (this$variable == null ? other$variable != null : !this$variable.equals(other$variable))
            return false;
        Object this$input = this.getInput();
        Object other$input = other.getInput();
        if (this$input == null ? other$input != null : !this$input.equals(other$input)) return false;
        Object this$outputs = this.getOutputs();
        Object other$outputs = other.getOutputs();
        if (this$outputs == null ? other$outputs != null : !this$outputs.equals(other$outputs))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash covers enable, input and outputs, which change at run time, so a SceneItem
        // changed while in a hash-based collection can no longer be found there.
        int PRIME = 59;
        int result = 1;
        Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        Object $sceneId = this.getSceneId();
        result = result * PRIME + ($sceneId == null ? 43 : $sceneId.hashCode());
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $enable = this.getEnable();
        result = result * PRIME + ($enable == null ? 43 : $enable.hashCode());
        Object $variable = this.getVariable();
        result = result * PRIME + ($variable == null ? 43 : $variable.hashCode());
        Object $input = this.getInput();
        result = result * PRIME + ($input == null ? 43 : $input.hashCode());
        Object $outputs = this.getOutputs();
        result = result * PRIME + ($outputs == null ? 43 : $outputs.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SceneItem(sceneType=" + this.getType() + ", id=" + this.getSceneId() + ", name=" + this.getName() + ", enable=" + this.getEnable() + ", variable=" + this.getVariable() + ", input=" + this.getInput() + ", outputs=" + this.getOutputs() + ")";
    }

    public SceneType getType() {
        return this.type;
    }

    public String getSceneId() {
        return this.sceneId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Private, so instances come from Gson, which can call a private no-argument constructor and
     * so keeps the enable and variable defaults.
     */
    private SceneItem() {
    }

    public Boolean getEnable() {
        return this.enable;
    }

    public Boolean getVariable() {
        return this.variable;
    }

    public SceneInput getInput() {
        return this.input;
    }
}
