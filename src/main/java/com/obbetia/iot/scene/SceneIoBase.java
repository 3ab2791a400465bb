/*
 * Holds the fields shared by scene inputs and outputs, which Gson fills from JSON, plus a
 * transient owner that is set on attachment. The enable flag drives attachment: setEnable adds or
 * removes the io at its owner, and attachTo returns the flag so that a disabled io is not stored.
 * hashCode keeps Object identity, so classes that do not override equals are told apart by
 * instance.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;

// base class of SceneInput and SceneOutput
public class SceneIoBase {
    // the SceneIo this io is attached to
    transient protected SceneIo owner;

    @SerializedName("position")
    private String position;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("deviceID")
    private String deviceId;

    @SerializedName("fix")
    private Boolean fix;

    @SerializedName("all")
    private Boolean all;

    // active means enabled && parent active, default is enabled
    @SerializedName("enable")
    private Boolean enable = true;

    public void setFix(Boolean fix) {
        this.fix = fix;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setOwner(SceneIo owner) {
        this.owner = owner;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "SceneIOBase(position=" + this.getPosition() + ", deviceType=" + this.getDeviceType() + ", deviceID=" + this.getDeviceId() + ", fix=" + this.getFix() + ", all=" + this.getAll() + ", enable=" + this.getEnable() + ", channel=" + this.getOwner() + ")";
    }

    public String getPosition() {
        return this.position;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public Boolean getFix() {
        return this.fix;
    }

    public Boolean getAll() {
        return this.all;
    }

    public SceneIo getOwner() {
        return this.owner;
    }

    /**
     * Needs all three: enabled, attached, and an owner that reports itself active.
     */
    public boolean isActive() {
        return enable && owner != null && owner.isActive();
    }

    boolean hasOwner() {
        return owner != null;
    }

    /**
     * Returns false when the flag is unchanged, so the owner sees no repeated add or remove.
     */
    boolean setEnable(boolean enable) {
        if (this.enable == enable) {
            return false;
        }
        this.enable = enable;
        if (owner != null) {
            if (enable) {
                owner.addSceneIo((SceneIoBase) this);
            } else {
                owner.removeSceneIo((SceneIoBase) this);
            }
        }
        return true;
    }

    public Boolean getEnable() {
        return enable;
    }

    /**
     * Sets the owner even when it returns false; passing null detaches the io.
     */
    boolean attachTo(SceneIo owner) {
        this.owner = owner;
        return enable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * When attached, this returns the owner's name rather than the stored type, and DeviceSceneIo
     * gives the device name.
     */
    public String resolveDeviceType() {
        if (owner == null) return deviceType;
        return owner.getName();
    }

    /**
     * A null fix counts as false.
     */
    public boolean isFix() {
        if (fix == null) return false;
        return fix;
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
