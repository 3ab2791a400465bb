/*
 * Single device manager that fronts a DeviceMixPersistence store for the device list and a
 * LocalDeviceCatalog for catalog queries, passing each call on to one of them. Changes reported by
 * the store, and device events from UpdatorManager, are reposted to HanderManager.sHandler and
 * delivered to every registered DeviceManagerListener. Listeners live in a HashSet guarded by the
 * instance lock, and callbacks iterate a copy taken under that lock. The constructor also gives
 * UpdatorManager a provider that reads the list and triggers refreshes through this manager.
 */
package com.obbetia.device;

import android.content.Context;

import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.device.catalog.LocalDeviceCatalog;
import com.obbetia.iot.base.HanderManager;
import com.obbetia.iot.persistence.AbstractListPersistence;
import com.obbetia.iot.updator.DeviceEventListener;
import com.obbetia.iot.updator.DeviceListProvider;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.persistence.BatchPersistenceListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceStore;
import com.obbetia.utils.Logger;

import java.util.HashSet;
import java.util.List;

public class DeviceManagerImpl implements DeviceManagerInterface {

    /**
     * Created on the first getInstance call; the Context passed then is the one kept, and later
     * calls ignore their Context argument.
     */
    private static DeviceManagerImpl instance;

    private DeviceCatalogInf catalog;

    private DeviceMixPersistence persistence;

    /**
     * Guarded by this object's monitor; callbacks read it only through snapshotListeners.
     */
    private HashSet<DeviceManagerListener> listeners = new HashSet<DeviceManagerListener>();

    private Context context;

    /**
     * Registered on the store in the constructor; both callbacks log on the calling thread, then
     * post delivery to HanderManager.sHandler so listeners run on that handler's thread.
     */
    private BatchPersistenceListener<DeviceInf> persistenceListener = new BatchPersistenceListener<DeviceInf>() {

        @Override
        public void onBatchOperate(final PersistenceStore<DeviceInf> persistence, final List<DeviceInf> devices) {
            Logger.i("DeviceManager onListChange " + persistence.getMode() + " " + devices.size());
            for (DeviceInf d : devices) {
                Logger.i(d.getDeviceUID() + " " + d.getDeviceName());
            }
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A copy is iterated so a listener that registers or unregisters during its
                    // callback does not change the set being looped over, and the lock is not held
                    // while listener code runs.
                    for (DeviceManagerListener listener : snapshotListeners()) {
                        listener.deviceListChanged(devices);
                    }
                }
            });
        }

        @Override
        public void onOperate(final PersistenceStore<DeviceInf> store, final POperateType type, final DeviceInf data, final boolean async, final int result) {
            Logger.i("DeviceManager onOperateResult");
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DeviceManagerListener listener : snapshotListeners()) {
                        listener.onOperateResult(type, data, async, result);
                    }
                }
            });
        }

    };


    @Override
    public boolean addListener(DeviceManagerListener listener) {
        return registerListener(listener);
    }

    @Override
    public boolean removeListener(DeviceManagerListener listener) {
        return unregisterListener(listener);
    }

    /**
     * Private; use getInstance. Field initializers, including deviceListProvider, run before this
     * body, so the provider is already set when it is handed to UpdatorManager below.
     */
    private DeviceManagerImpl(Context context) {
        this.context = context;
        persistence = DeviceMixPersistence.getInstance(context);
        persistence.addListener(persistenceListener);
        catalog = LocalDeviceCatalog.getInstance(context);
        UpdatorManager.addDeviceEventListener(new DeviceEventListener() {
            @Override
            public void onDeviceEvent(final DeviceInf device) {
                HanderManager.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each listener gets the name change first, then a list from
                        // getDeviceList(), which is read again for every listener in the loop.
                        for (DeviceManagerListener listener : snapshotListeners()) {
                            listener.deviceNameChanged(device);
                            listener.deviceListChanged(getDeviceList());
                        }
                    }
                });
            }
        });
        UpdatorManager.setDeviceListProvider(deviceListProvider);
    }

    public static DeviceManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManagerImpl(context);
        }
        return instance;
    }

    /**
     * HashSet.add returns false for a listener already present, so a duplicate gets neither a
     * second entry nor another initial delivery. A null listener is still added and returns true,
     * but nothing is posted for it.
     */
    public synchronized boolean registerListener(final DeviceManagerListener listener) {
        if (listeners.add(listener)) {
            if (listener != null) {
                // deliver the current list to the new listener right away
                HanderManager.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read when the runnable runs on the handler, not at
                        // registration, so it includes any change made in between.
                        List<DeviceInf> devicesList = persistence.getDatas();
                        listener.deviceListChanged(devicesList);
                    }
                });
            }
            return true;
        }
        return false;
    }

    public synchronized boolean unregisterListener(DeviceManagerListener listener) {
        return this.listeners.remove(listener);
    }

    private synchronized HashSet<DeviceManagerListener> snapshotListeners() {
        return new HashSet<DeviceManagerListener>(listeners);
    }

    @Override
    public List<String> getAllDeviceType() {
        return catalog.getAllDeviceType();
    }

    @Override
    public List<String> getAllDeviceNameWithType(String type) {
        return catalog.getAllDeviceNameWithType(type);
    }

    @Override
    public int addDeviceIntroduce(String type, String name) {
        return catalog.addDeviceIntroduce(type, name);
    }

    @Override
    public List<DeviceInf> getDeviceList() {
        List<DeviceInf> allDevices = persistence.getDatas();
        return allDevices;
    }

    /**
     * Builds a base device from the given fields, with smartType stored as the model, then adds or
     * updates it in the store and returns the store's result.
     */
    public boolean addNewDevice(String uid, String type, String name, String smartType) {
        DeviceInf deviceInf = DeviceBaseBuilder.newBaseBuilder().
                uid(uid).type(type).name(name).model(smartType).build();
        return persistence.addOrUpdateData(deviceInf);
    }


    @Override
    public boolean addDevice(DeviceInf device) {
        return persistence.addOrUpdateData(device);
    }

    @Override
    public boolean deleteDevice(DeviceInf device) {
        Logger.i("device manager deleteDevice");
        return persistence.delete(device);
    }

    @Override
    public List<DeviceInf> getUserDevicesList() {
        // Returns null, not an empty list, when the store has no online persistence;
        // getUserDevicesListUpdateTime reports 0 in the same case.
        AbstractListPersistence<DeviceInf> onlinePersistence = persistence.getOnlinePersistence();
        if (onlinePersistence == null) {
            return null;
        }
        return onlinePersistence.getDatas();
    }

    @Override
    public void refreshList() {
        persistence.checkOnlineSync();
    }

    @Override
    public long getUpdateTime() {
        return persistence.getLastChangeTime();
    }



    @Override
    public long getUserDevicesListUpdateTime() {
        AbstractListPersistence<DeviceInf> onlinePersistence = persistence.getOnlinePersistence();
        return onlinePersistence == null ? 0 : onlinePersistence.getLastChangeTime();
    }


    /**
     * Handed to UpdatorManager so it can read the current list and trigger refreshList through
     * this manager.
     */
    private DeviceListProvider deviceListProvider = new DeviceListProvider() {
        @Override
        public List<DeviceInf> getDevices() {
            return getDeviceList();
        }

        @Override
        public void reload() {
            refreshList();
        }
    };

    @Override
    public DeviceInf getDeviceByID(String id) {
        return persistence.findDeviceByUid(id);
    }
}
