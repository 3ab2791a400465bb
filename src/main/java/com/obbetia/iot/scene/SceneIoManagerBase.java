/*
 * Routes registered scene ios to per-device SceneIo owners that the subclass creates. init must
 * run first: it creates the owner set, reads the device list and listens for device list changes.
 * Each io goes through onSceneUpdate, which detaches disabled ios, skips attached ones, and offers
 * new ones to the existing owners before binding them to the first device they belong to. A device
 * list change detaches every owner and replays all registered ios.
 */
package com.obbetia.iot.scene;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.device.DeviceContainerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.persistence.POperateType;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SceneIoManagerBase extends ListenerManagerBase<SceneIoBase> implements SceneIoManagerInterface {
    protected Context context;
    protected DeviceContainerInterface deviceContainer;
    protected ConditionMatcher matcher;

    protected List<DeviceInf> devices;
    protected Set<SceneIo> sceneIos;
    private DeviceChangeListener deviceListener;

    public void init(Context context,
                     DeviceContainerInterface deviceContainerInterface,
                     ConditionMatcher matcher) {
        this.context = context;
        this.deviceContainer = deviceContainerInterface;
        this.matcher = matcher;
        sceneIos = new HashSet<>();
        deviceListener = new DeviceChangeListener();
        devices = deviceContainerInterface.getDeviceList();
        this.deviceContainer.addListener(deviceListener);
    }

    /**
     * addSceneIo both tests and attaches, so the first owner that accepts keeps the io. A
     * type-only io goes to whichever matching owner the HashSet yields first.
     */
    private boolean isHandledBy(SceneIoBase io) {
        for (SceneIo sceneIo : sceneIos) {
            if (sceneIo.addSceneIo(io)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SceneIo comes from the subclass factory and is registered before the io is handed to it.
     * Returns false if the factory gives null, the io is null or the SceneIo refuses the io.
     */
    protected boolean bindSceneIo(DeviceInf device, SceneIoBase interaction) {
        // The factory is called before interaction is checked, so it may receive null.
        SceneIo io = createSceneIo(device, interaction);
        if (io == null || interaction == null) {
            return false;
        }
        sceneIos.add(io);
        return io.addSceneIo(interaction);
    }

    abstract protected SceneIo createSceneIo(DeviceInf device, SceneIoBase io);

    protected void onDeviceStatusChange(DeviceInf device, Map<String, ?> status) {
        Logger.i("SceneIOProviderBase onDeviceStatusChange");
        // Only the first owner whose UID matches gets the status.
        for (SceneIo io : sceneIos) {
            if (Utils.equals(device.getDeviceUID(), io.getUid())) {
                io.onDeviceStatus2(status);
                break;
            }
        }
    }

    private SceneIo findSceneIo(String deviceId) {
        if (deviceId == null) return null;
        for (SceneIo io : sceneIos) {
            if (io.getUid().equals(deviceId)) {
                return io;
            }
        }
        return null;
    }

    protected boolean detachSceneIo(SceneIo io) {
        if (io == null) {
            return false;
        }

        // Clearing first resets each io's owner, so a later onSceneUpdate does not skip it as
        // already attached.
        io.clearSceneIos();
        return sceneIos.remove(io);
    }

    private void removeAllSceneIos() {
        // Owners are copied into a list first because detachSceneIo removes from sceneIos, and
        // removing from a HashSet while iterating it throws ConcurrentModificationException.
        List<SceneIo> retains = new ArrayList<>();
        for (SceneIo io : sceneIos) {
            for (DeviceInf deviceInf : devices) {
                io.getUid().equals(deviceInf.getDeviceUID());
            }
            retains.add(io);
        }

        for (SceneIo io : retains) {
            detachSceneIo(io);
        }
    }

    @Override
    public void onSceneUpdate(SceneIoBase io) {
        if (io == null) {
            return;
        }

        /* 1. Disabled Scene IO, detach and return at once */
        if (!io.getEnable()) {
            if (io.hasOwner()) {
                io.getOwner().removeSceneIo(io);
            }
            return;
        }

        /* 2. Already attached to an owner */
        if (io.hasOwner()) {
            return;
        }

        /* 3. New enabled scene io: offer it to the existing ones first */
        if (isHandledBy(io)) return;

        // otherwise bind it to the device it belongs to
        for (DeviceInf device : devices) {
            // Only the first matching device is bound; a type-only io is bound to the first device
            // of its type in list order.
            if (DeviceSceneIo.belongsTo(device, io)) {
                bindSceneIo(device, io);
                break;
            }
        }
    }

    @Override
    protected void onNewListener(SceneIoBase listener) {
        handleNewListener(listener);
    }

    @Override
    protected void onUpdateListener(SceneIoBase listener) {
        handleUpdateListener(listener);
    }

    protected void handleNewListener(SceneIoBase interaction) {
        onSceneUpdate(interaction);
    }

    /**
     * Empty by default, so an update event changes nothing unless a subclass overrides this.
     */
    protected void handleUpdateListener(SceneIoBase interaction) {
    }

    protected void refreshListeners() {
        for (SceneIoBase interaction : mListeners) {
            onSceneUpdate(interaction);
        }
    }

    private class DeviceChangeListener implements DeviceManagerListener {
        @Override
        public void deviceListChanged(List<DeviceInf> list) {
            Logger.i(getClass().getSimpleName() + " deviceListChanged device size: " + list.size());
            // Order matters here. Detaching first clears every io's owner, so the replay through
            // onSceneUpdate rebinds each enabled io instead of skipping it as attached.
            removeAllSceneIos();
            refreshListeners();
        }

        @Override
        public void deviceNameChanged(DeviceInf deviceInf) {

        }

        @Override
        public void onOperateResult(POperateType pOperateType, DeviceInf deviceInf, boolean b, int i) {

        }
    }
}
