/*
 * Base scene record read and written by Gson: an id, a lowercase type name under the sceneType
 * key, a name, a description, a list of device actions and an enabled flag. The SceneType itself
 * is transient, so it comes from the constructors or setType, not from JSON. Equality and hash
 * code follow the id. Actions added through addAction stay at one per device id.
 */
package com.obbetia.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.core.SceneType;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Scene {

    @SerializedName("id")
    private String id;
    @SerializedName("sceneType")
    private String typeName;
    @SerializedName("name")
    private String name;
    private String description;
    /**
     * May be null after the short constructor or deserialization. getActions and addAction create
     * the list on demand, and removeAction treats null as empty.
     */
    @SerializedName("actions")
    private List<SceneAction> actions;
    /**
     * Defaults to true. Subclasses that override setEnabled and isEnabled2 keep their own flag and
     * never write this one.
     */
    private boolean enabled = true;
    /**
     * Not serialized; Gson writes typeName instead.
     */
    private transient SceneType type;


    /**
     * Leaves id, name, description and actions null. The type must not be null because its name is
     * lowercased here, e.g. Timer gives timer.
     */
    public Scene(SceneType type) {
        this.type = type;
        typeName = this.type.name().toLowerCase();
    }

    public Scene(String id, String name, String description, SceneType type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        typeName = this.type.name().toLowerCase();
        actions = new ArrayList<>();
    }

    Scene setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Changes only the transient type. typeName keeps the value from construction, so the
     * serialized sceneType does not follow this change.
     */
    protected Scene setType(SceneType type) {
        this.type = type;
        return this;
    }

    public boolean isEnabled2() {
        return enabled;
    }

    public SceneType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Scene setId(String id) {
        this.id = id;
        return this;
    }

    public List<SceneAction> getActions() {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    public String getName() {
        return name;
    }

    protected Scene setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    protected Scene setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Rejects null and any action whose device id matches one already in the list, so a scene
     * keeps one action per device. Once the list is non-empty, the new action's device id must not
     * be null, because equals is called on it.
     */
    boolean addAction(SceneAction action) {
        if (action == null) return false;
        if (actions == null) {
            actions = new ArrayList<>();
        }
        for (SceneAction act : actions) {
            if (action.getDeviceId().equals(act.getDeviceId())) {
                Logger.i("addAction devices already added");
                return false;
            }
        }
        actions.add(action);
        return true;
    }

    /**
     * Uses SceneAction.equals, which matches on device id, so it can remove a different instance
     * that has the same device.
     */
    boolean removeAction(SceneAction action) {
        return actions != null && actions.remove(action);
    }

    @Override
    public String toString() {
        return "type:" + type +
                "  id:" + id +
                " name:" + name +
                " description:" + description +
                " actions:" + actions;
    }

    /**
     * Any Scene, whatever its subclass, with an id equal by Utils.equals counts as equal, so a
     * timer and a manual scene with the same id are equal; otherwise identity decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (Scene.class.isAssignableFrom(obj.getClass())) && Utils.equals(((Scene) obj).getId(), id)) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Hashes the id, or uses the identity hash when the id is null.
     */
    @Override
    public int hashCode() {
        if (id == null) return super.hashCode();
        return id.hashCode();
    }

}
