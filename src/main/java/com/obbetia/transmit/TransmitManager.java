/*
 * Keeps one TransmitManager2 pack per device UID and routes listener registration, sends and
 * status queries to it. addListener or sendData create a pack on demand from a copy of the device
 * rebuilt with the Transmit source. A pack is dropped when its device is deleted or its last
 * listener is removed. Four callbacks registered with UpdatorManager forward transmit updates,
 * discoveries, deletions and name changes to the matching pack, if one exists. Listeners added
 * without a device go into one shared set, and that set is handed to each pack.
 */
package com.obbetia.transmit;

import android.content.Context;

import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.iot.updator.DeviceChangeListener;
import com.obbetia.iot.updator.DeviceEventListener;
import com.obbetia.iot.updator.NewDeviceDiscoverListener;
import com.obbetia.iot.updator.TransmitListener;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.transmit.mqtt.MqttRunState;
import com.obbetia.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TransmitManager implements TransmitManagerInterface, MqttRunState {
    /**
     * Keyed by device UID; every read and write of this map happens inside
     * synchronized(devicePacks).
     */
    private final HashMap<String, TransmitManager2> devicePacks = new HashMap<>();
    private Context context;
    private static TransmitManager instance;
    /**
     * Handed to each pack in createPack; setRunning only changes this field, so packs created
     * earlier keep the value they got.
     */
    private boolean enabled = false;
    /**
     * Like enabled, read only when a pack is created.
     */
    private boolean autoReconnect = false;

    private HashSet<TransmitManagerListener> globalListeners = new HashSet<>();
    /**
     * Updates for devices with no pack are ignored.
     */
    private TransmitListener updateListener = new TransmitListener() {
        @Override
        public void onTransmit(DeviceTransmit device) {
            Logger.i("TransmitManager updateTransmitInfo " + device);
            updatePack(device);
        }
    };

    /**
     * Discovery only refreshes an existing pack and never creates one.
     */
    private NewDeviceDiscoverListener newDeviceListener = new NewDeviceDiscoverListener() {
        @Override
        public void onNewDeviceDiscover(DeviceInf deviceInf) {
            Logger.i("TransmitManager onNewDeviceDiscover " + deviceInf);
            updatePack(deviceInf);
        }
    };

    /**
     * The pack is notified and then removed within one lock, so no other locked map access runs
     * between the two steps.
     */
    private DeviceChangeListener deleteListener = new DeviceChangeListener() {
        @Override
        public void onDeviceChanged(DeviceInf deviceInf) {
            if (deviceInf == null) {
                return;
            }
            Logger.i("TransmitManager onDeleteDevice " + deviceInf.getDeviceUID());
            synchronized (devicePacks) {
                TransmitManager2 pack = devicePacks.get(deviceInf.getDeviceUID());
                if (pack != null) {
                    pack.notifyDeviceDeleted();
                    devicePacks.remove(deviceInf.getDeviceUID());
                }
            }
        }
    };

    /**
     * Only forwarded; the pack stays in the map.
     */
    private DeviceEventListener nameChangeListener = new DeviceEventListener() {
        @Override
        public void onDeviceEvent(DeviceInf deviceInf) {
            if (deviceInf == null) {
                return;
            }
            Logger.i("TransmitManager onNameChange " + deviceInf.getDeviceUID());
            synchronized (devicePacks) {
                TransmitManager2 pack = devicePacks.get(deviceInf.getDeviceUID());
                if (pack != null) {
                    pack.notifyNameChanged();
                }
            }
        }
    };

    /**
     * Creates the instance on the first call with that call's Context; later Contexts are ignored.
     */
    public static TransmitManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransmitManager(context);
        }
        return instance;
    }

    /**
     * Nothing in this class unregisters these four callbacks.
     */
    private TransmitManager(Context context) {
        this.context = context;
        UpdatorManager.addTransmitListener(updateListener);
        UpdatorManager.addNewDeviceListener(newDeviceListener);
        UpdatorManager.addDeviceChangeListener(deleteListener);
        UpdatorManager.addDeviceEventListener(nameChangeListener);
    }

    /**
     * Only the lookup holds the lock; updateTransmitInfo runs after it is released. Neither caller
     * uses the returned flag.
     */
    private boolean updatePack(DeviceInf deviceInf) {
        TransmitManager2 pack;
        synchronized (devicePacks) {
            pack = devicePacks.get(deviceInf.getDeviceUID());
        }
        if (pack != null) {
            pack.updateTransmitInfo(deviceInf);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the rebuilt device is not a DeviceTransmitSky; callers then store nothing
     * and report failure.
     */
    private TransmitManager2 createPack(DeviceInf deviceInf) {
        DeviceInf device = null;
        // A device not loaded from the database is replaced by the provided device with the same
        // UID, if UpdatorManager lists one. Otherwise the given object is used.
        if (deviceInf.getFrom() != DataFrom.DB) {
            Logger.e("createPack device " + deviceInf.getDeviceUID() + " from " + deviceInf.getFrom());
            List<DeviceInf> list = UpdatorManager.getProvidedDevices();
            if (list != null) {
                for (DeviceInf deviceTemp : list) {
                    Logger.i(deviceTemp.getDeviceUID() + " from " + deviceTemp.getFrom());
                    if (deviceTemp.getDeviceUID().equals(deviceInf.getDeviceUID())) {
                        device = deviceTemp;
                        break;
                    }
                }
            }
        }
        if (device == null) {
            Logger.e("device == null");
        } else {
            Logger.i(device);
            deviceInf = device;
        }

        // The builder decides the concrete class of the copy, and the check below depends on it.
        DeviceBuilder builder = new DeviceBuilder(deviceInf);
        builder.from(DataFrom.Transmit);
        DeviceInf deviceTransmit = builder.build();
        Logger.i("createAddPack old device: " + deviceInf);
        Logger.i("createAddPack device: " + deviceTransmit);
        if (!DeviceTransmitSky.class.isAssignableFrom(deviceTransmit.getClass())) {
            Logger.e("createAddPack not support " + deviceInf.getClass().getSimpleName());
            return null;
        } else {
            TransmitManager2 pack = new TransmitManager2(context, (DeviceTransmitSky) deviceTransmit, globalListeners);
            pack.setMqttDisabled(enabled);
            pack.setTcpDisabled(autoReconnect);
            return pack;
        }
    }

    /**
     * If both arguments are null, it fails. A null device adds a global listener and returns false
     * if that listener is already in the set. Otherwise the device's pack is fetched or created
     * and the listener is added. A device with a null listener still creates a pack but returns
     * false.
     */
    @Override
    public boolean addListener(DeviceInf deviceInf, TransmitManagerListener listener) {
        if (deviceInf == null && listener == null) {
            Logger.e("device == null && listener == null");
            return false;
        }
        if (deviceInf == null && listener != null) {
            return globalListeners.add(listener);
        }
        synchronized (devicePacks) {
            TransmitManager2 pack = getOrCreatePack(deviceInf);
            if (listener != null && pack != null) {
                return pack.addListener(listener);
            }
        }
        return false;
    }

    /**
     * A null device removes the listener from the global set. A device without a pack returns
     * false without creating one.
     */
    @Override
    public boolean removeListener(DeviceInf deviceInf, TransmitManagerListener listener) {
        if (deviceInf == null) {
            Logger.i("removeListener device == null");
            return globalListeners.remove(listener);
        }

        TransmitManager2 pack;
        synchronized (devicePacks) {
            pack = devicePacks.get(deviceInf.getDeviceUID());
        }

        if (pack == null) {
            Logger.i("removeListener pack == null");
            return false;
        } else {
            // When no listeners remain, the pack is disconnected and dropped. This also happens
            // when the removed listener was never registered.
            // The disconnect stays under the lock, so no new pack for this device can take up the
            // connection that it closes.
            synchronized (devicePacks) {
                boolean state = pack.removeListener(listener);
                if (pack.hasNoListeners()) {
                    Logger.i("pack.isListenerEmpty() call disconnectDevice");
                    pack.disconnectDevice();
                    // The pack was looked up in an earlier lock block, so the entry is removed
                    // only if the map still holds that same pack.
                    if (devicePacks.get(deviceInf.getDeviceUID()) == pack) {
                        devicePacks.remove(deviceInf.getDeviceUID());
                    }
                }
                return state;
            }
        }
    }


    @Override
    public boolean isRunning() {
        return enabled;
    }

    @Override
    public void setRunning(boolean flag) {
        enabled = flag;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public TransmitManager setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }


    /**
     * Lookup, creation and insert happen under one lock, so concurrent callers for one UID get the
     * same pack. addListener already holds this lock, and the lock is reentrant.
     */
    private TransmitManager2 getOrCreatePack(DeviceInf deviceInf) {
        TransmitManager2 pack;
        synchronized (devicePacks) {
            pack = devicePacks.get(deviceInf.getDeviceUID());
            //若当前设备无 pack，则直接创建
            if (pack == null) {
                pack = createPack(deviceInf);
                if (pack == null) {
                    return null;
                }
                devicePacks.put(deviceInf.getDeviceUID(), pack);
            }
        }
        return pack;
    }


    /**
     * Sending to a device with no pack creates one first. The send itself runs outside the lock.
     * Returns false when no pack can be built.
     */
    @Override
    public boolean sendData(DeviceInf deviceInf, byte[] data) {
        TransmitManager2 pack;
        synchronized (devicePacks) {
            pack = devicePacks.get(deviceInf.getDeviceUID());
            if (pack == null) {
                Logger.i("sendData device not connect,auto connect " + deviceInf.getDeviceName());
                pack = createPack(deviceInf);
                if (pack == null) {
                    return false;
                }
                devicePacks.put(deviceInf.getDeviceUID(), pack);
            }
        }
        return pack.sendData(data);
    }

    /**
     * True only when a pack exists and has at least one client.
     */
    @Override
    public boolean isConnected(String deviceUID) {
        TransmitManager2 pack;
        synchronized (devicePacks) {
            pack = devicePacks.get(deviceUID);
        }
        if (pack == null) {
            return false;
        } else {
            return !pack.hasNoClients();
        }
    }

    /**
     * A device without a pack reports false; otherwise the pack's own value is returned.
     */
    @Override
    public Boolean isOnline(String deviceUID) {
        TransmitManager2 pack;

        synchronized (devicePacks) {
            pack = devicePacks.get(deviceUID);
        }

        if (pack == null) {
            return false;
        } else {
            return pack.getOnline();
        }
    }
}
