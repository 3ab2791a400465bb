/*
 * A Scene of type Linkage that Gson fills with a list of scene ids, a condition, and week and
 * period strings. Only getters exist for the condition, week and period, so those values come from
 * deserialization. Its enabled flag starts false, unlike the base scene's default of true.
 */
package com.obbetia.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.core.SceneType;

import java.util.List;

/**
 * The JSON "enable" key maps to enabled2. Scene.setEnabled and isEnabled2 use it too, so a
 * linkage has one enabled flag.
 */
public class LinkageScene extends Scene implements Enableable, Switchable {
    @SerializedName("scenes")
    private List<String> sceneIds;
    @SerializedName("condition")
    private LinkageCondition condition;
    @SerializedName("week")
    private String week;
    @SerializedName("period")
    private String period;
    @SerializedName("enable")
    private boolean enabled2 = false;


    /**
     * Private, so it is reachable only reflectively, as Gson does. It leaves id, name and actions
     * null, and getActions covers the null actions lazily.
     */
    private LinkageScene() {
        super(SceneType.Linkage);
    }

    public LinkageScene(String id, String name, String description) {
        super(id, name, description, SceneType.Linkage);
    }

    @Override
    public boolean isEnabled() {
        return enabled2;
    }

    /**
     * Returns true only when the flag flips; e.g. false then true gives true, and a second true
     * gives false.
     */
    @Override
    public boolean updateEnabled(boolean enable) {
        boolean changed = false;
        if (enable != enabled2) {
            this.enabled2 = enable;
            changed = true;
        }
        return changed;
    }

    /**
     * Discards updateEnabled's result, so callers of SceneActions.setSceneEnabled cannot tell
     * whether anything changed.
     */
    @Override
    Scene setEnabled(boolean enabled) {
        updateEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled2() {
        return enabled2;
    }

    public LinkageCondition getCondition() {
        return condition;
    }

    public String getWeek() {
        return week;
    }

    public String getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return "SceneLinkage{ " +
                super.toString() +
                "mEnable=" + enabled2 +
                ", mScenes=" + sceneIds +
                ", week='" + week + '\'' +
                ", period='" + period + '\'' +
                '}';
    }
}
