/*
 * Wraps one device as the owner of scene inputs and outputs, keeping the attached ones in a set.
 * An io is accepted only if it names this device's UID, or names no UID but this device's type. On
 * acceptance it is attached and pinned to the UID. Status maps from onDeviceStatus2 go to each
 * attached input, which tests its conditions through the matcher given at construction. Subclasses
 * supply isActive and addOutput.
 */
package com.obbetia.iot.scene;

import com.obbetia.core.DeviceInf;
import com.obbetia.utils.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class DeviceSceneIo implements SceneIo {
    protected DeviceInf device;
    private Set<SceneIoBase> sceneIos;
    private ConditionMatcher matcher;

    public DeviceSceneIo(DeviceInf device, ConditionMatcher matcher) {
        sceneIos = new HashSet<>();
        this.device = device;
        this.matcher = matcher;
    }

    @Override
    public boolean matches(SceneCondition key, Map<String, ?> map) {
        return this.matcher.matches(key, map);
    }

    @Override
    public void onDeviceStatus2(Map<String, ?> status) {
        Logger.d("onDeviceStatus() called with status = [" + status + "]");
        for (SceneIoBase interaction : sceneIos) {
            if (interaction instanceof SceneInput) {
                SceneInput in = (SceneInput) interaction;
                in.onDeviceStatus(status);
            }
        }
    }

    @Override
    public String getUid() {
        return this.device.getDeviceUID();
    }

    @Override
    public boolean matchesDevice(SceneIoBase io) {
        return io != null && matchesIds(io, device.getDeviceUID(), device.getDeviceType());
    }

    public static boolean belongsTo(DeviceInf deviceInfo, SceneIoBase io) {
        if (deviceInfo == null || io == null) return false;
        return matchesIds(io, deviceInfo.getDeviceUID(), deviceInfo.getDeviceType());
    }


    /**
     * An explicit deviceId must equal the UID, and the type is only a fallback when deviceId is
     * null. Example: an io with deviceId null and deviceType "lamp" matches every device of type
     * "lamp", while one with deviceId "A1" matches only UID "A1", whatever its type.
     */
    private static boolean matchesIds(SceneIoBase io, String deviceId, String deviceType) {
        if (io.getDeviceId() != null && io.getDeviceId().equals(deviceId)) {
            return true;
        }

        // special case: io with deviceType
        if (io.getDeviceId() == null && io.getDeviceType() != null && io.getDeviceType().equals(deviceType)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean addSceneIo(SceneIoBase io) {
        if (io == null) return false;
        if (containsSceneIo(io)) {
            return false;
        }
        if (!matchesDevice(io)) return false;
        // attachTo sets the owner before returning the enable flag, so a disabled io is left
        // pointing here without being stored. setDeviceId then pins a type-only io to this device.
        if (io.attachTo(this)) {
            io.setDeviceId(device.getDeviceUID());
            sceneIos.add(io);
            return true;
        }
        return false;
    }

    @Override
    public boolean containsSceneIo(SceneIoBase io) {
        return sceneIos.contains(io);
    }

    @Override
    public boolean clearSceneIos() {
        // Owners are cleared before the set is emptied, so each io reports hasOwner false and can
        // be bound again.
        for (SceneIoBase interaction : sceneIos) {
            interaction.attachTo(null);
        }
        sceneIos.clear();
        return true;
    }

    @Override
    public boolean removeSceneIo(SceneIoBase interaction) {
        // Only drops the io from the set; its owner reference is left unchanged.
        return sceneIos.remove(interaction);
    }

    @Override
    public String getName() {
        return device.getDeviceName();
    }
}
