/*
 * Acts as a scene's trigger. When its owner forwards a device status map, it tests either its
 * single condition or its whole condition list through the owner's matcher, and on success it
 * toggles the linked scene. The scene link is transient, so after Gson deserialization setScene
 * must be called or nothing ever fires. Equality depends only on the conditions.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Logger;

import java.util.List;
import java.util.Map;

public class SceneInput extends SceneIoBase {
    @SerializedName("condition")
    private SceneCondition condition;
    @SerializedName("conditions")
    private List<SceneCondition> conditions;
    private transient SceneItem scene;

    public void setCondition(SceneCondition condition) {
        this.condition = condition;
    }

    public void setScene(SceneItem scene) {
        this.scene = scene;
    }

    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SceneInput;
    }

    /**
     * Position, device and enable are ignored here. Two inputs with equal conditions therefore
     * collide in a DeviceSceneIo's set, and the second is refused as a duplicate.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SceneInput)) return false;
        SceneInput other = (SceneInput) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$condition = this.getCondition();
        Object other$condition = other.getCondition();
        if (this$condition == null ? other$condition != null : !this$condition.equals(other$condition))
            return false;
        Object this$conditions = this.getConditions();
        Object other$conditions = other.getConditions();
        if (this$conditions == null ? other$conditions != null : !this$conditions.equals(other$conditions))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $condition = this.getCondition();
        result = result * PRIME + ($condition == null ? 43 : $condition.hashCode());
        Object $conditions = this.getConditions();
        result = result * PRIME + ($conditions == null ? 43 : $conditions.hashCode());
        return result;
    }

    public SceneCondition getCondition() {
        return this.condition;
    }

    public List<SceneCondition> getConditions() {
        return this.conditions;
    }

    public SceneItem getScene() {
        return this.scene;
    }

    /**
     * Reached only through DeviceSceneIo.onDeviceStatus2, and addSceneIo attaches before it stores
     * an io, so owner is set here.
     */
    void onDeviceStatus(Map<String, ?> status) {
        if (!getEnable()) {
            Logger.i("SceneInput onDeviceStatus not enable");
            return;
        }

        boolean conditionFit = false;
        // A single condition takes priority over the list; with both null the result stays false.
        if (condition != null) {
            conditionFit = owner.matches(condition, status);
        } else if (conditions != null) {
            // The list is an AND: an empty list gives false, and the first rejected condition ends
            // the loop. Example: for [power, mode], if the matcher accepts power but rejects mode,
            // conditionFit ends false and the scene is not toggled.
            conditionFit = !conditions.isEmpty();
            for (SceneCondition c : conditions) {
                if (!owner.matches(c, status)) {
                    conditionFit = false;
                    break;
                }
            }
        }
        
        Logger.i("SceneInput onDeviceStatus conditionFit " + conditionFit);
        if (!conditionFit || scene == null) {
            return;
        }
        scene.toggle();
    }

    @Override
    public String toString() {
        return "SceneInput{" +
                "condition=" + condition +
                ", conditions=" + conditions +
                '}';
    }
}
