/*
 * A Scene of type Timer that Gson fills with scene ids, a week string and a time string, each with
 * a fluent setter. Its own flag, under the JSON enable key, starts true and backs setEnabled,
 * isEnabled and isEnabled2, so timers never use the base class flag.
 */
package com.obbetia.scene;

import com.google.gson.annotations.SerializedName;
import com.obbetia.core.SceneType;

import java.util.List;

/**
 * 定时场景
 */
public class TimerScene extends Scene implements Enableable {

    @SerializedName("scenes")
    private List<String> sceneIds;
    @SerializedName("week")
    private String week;
    @SerializedName("time")
    private String time;

    @SerializedName("enable")
    private boolean enabled3 = true;

    /**
     * The only constructor. It leaves id, name and description null, so they come from JSON or
     * from Scene's setters.
     */
    public TimerScene() {
        super(SceneType.Timer);
    }


    /**
     * Returns true only on an actual flip; setEnabled below discards that result.
     */
    @Override
    public boolean updateEnabled(boolean enable) {
        boolean changed = false;
        if (enable != enabled3) {
            this.enabled3 = enable;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean isEnabled() {
        return enabled3;
    }

    @Override
    Scene setEnabled(boolean enabled) {
        updateEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled2() {
        return enabled3;
    }

    /**
     * Returns the stored list itself, which is null until it is set or read from JSON.
     */
    public List<String> getSceneIds() {
        return sceneIds;
    }

    public TimerScene setSceneIds(List<String> sceneIds) {
        this.sceneIds = sceneIds;
        return this;
    }

    public String getWeek() {
        return week;
    }

    public TimerScene setWeek(String week) {
        this.week = week;
        return this;
    }

    public String getTime() {
        return time;
    }

    public TimerScene setTime(String time) {
        this.time = time;
        return this;
    }

    @Override
    public String toString() {
        return "SceneTimer{" +
                super.toString() +
                "mEnable=" + enabled3 +
                ", mScenes=" + sceneIds +
                ", week='" + week + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
