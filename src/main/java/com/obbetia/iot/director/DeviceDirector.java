/*
 * Keeps one DeviceState per device UID and links it to the transmit layer. The first lookup of a
 * device builds a state of the class StateRegistry maps to its type and stores it in packs. That
 * lookup also attaches the shared transmit listener and sends a query frame. Incoming bytes are
 * decoded into the cached state and passed to each DeviceDirectorListener, and going online
 * triggers another query. When the persisted device list changes in a batch, the set of listened
 * devices is synced to it; instances come only from getInstance.
 */
package com.obbetia.iot.director;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.device.DeviceMixPersistence;
import com.obbetia.iot.bind.ActivateListener;
import com.obbetia.iot.bind.Activator;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.data.SkyDataWifiNameOperate;
import com.obbetia.iot.state.DeviceState;
import com.obbetia.iot.state.StateRegistry;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.persistence.BatchPersistenceListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceStore;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceDirector extends ListenerManagerBase<DeviceDirectorListener> implements DeviceDirectorInterface {

    /**
     * Exposes the one listener object this director attaches to the transmit manager for every
     * device.
     */
    public final TransmitManagerListener getTransmitListener() {
        return this.transmitListener;
    }

    /**
     * Returns the cached state, or builds one through createPack; null means the device type has
     * no mapping or building the state class threw.
     */
    @Override
    public DeviceState getOrCreateStatus(DeviceInf device) {
        DeviceState s = getDeviceStatus(device.getDeviceUID());
        if (s != null) return s;
        try {
            DeviceStatePack pack = createPack(device);
            if (pack != null) s = pack.getState();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("onReceiveData getDevicePack fail");
            return null;
        }
        return s;
    }

    /**
     * Cache-first lookup used by every path that needs a pack. A miss builds and registers a new
     * pack, so the first call for a device also sends it a query.
     */
    private final DeviceStatePack getPack(DeviceInf device) throws InstantiationException, IllegalAccessException {
        DeviceStatePack pack = (DeviceStatePack) packs.get(device.getDeviceUID());
        if (pack == null) pack = createPack(device);
        return pack;
    }

    /**
     * Builds the state reflectively, so each mapped class needs an accessible no-argument
     * constructor; otherwise InstantiationException or IllegalAccessException reaches the caller.
     * An unmapped type returns null before anything is stored, registered or sent.
     */
    private final DeviceStatePack createPack(DeviceInf device) throws IllegalAccessException, InstantiationException {
        Logger.i("device director newPack " + device.getDeviceName());
        DeviceState s;
        Class clz = (Class) StateRegistry.STATE_CLASSES.get(device.getDeviceType());
        if (clz == null) {
            Logger.e("getDeviceStatus fail not mapped " + device.getDeviceType());
            return null;
        } else {
            s = (DeviceState) clz.newInstance();
            DeviceStatePack pack = new DeviceStatePack(device, s);
            // Stored before the query is sent, so a reply looked up through getPack finds this
            // pack instead of building a second one.
            packs.put(device.getDeviceUID(), pack);
            transmitManager.addListener(device, transmitListener);
            transmitManager.sendData(device, s != null ? s.toQueryFrame() : null);
            return pack;
        }
    }

    /**
     * Syncs listener registration with the persisted device list; called from the batch
     * persistence callback.
     */
    private final void updateConnections() {
        List<DeviceInf> datas = this.deviceManager.getDatas();

        for (DeviceInf i : datas) {
            // Non-null devices that are not DeviceTransmit are skipped before addListener runs;
            // the others are tracked only when addListener returns true.
            if (i != null && !(i instanceof DeviceTransmit) || !this.transmitManager.addListener(i, this.transmitListener)) {
                continue;
            }

            this.connectedDevices.add(i);
        }

        // Entries are dropped from connectedDevices once their listener is removed here.
        Iterator<DeviceInf> it = this.connectedDevices.iterator();
        while (it.hasNext()) {
            DeviceInf device = it.next();
            // Relies on equals of the device objects, so a device counts as removed only when no
            // equal entry remains in the saved list.
            if (!datas.contains(device)) {
                Logger.i(device.getDeviceName() + " not in saved device list disconnecting");
                this.transmitManager.removeListener(device, this.transmitListener);
                it.remove();
            }
        }

    }

    @Override
    public boolean isConnected(String deviceUid) {
        return this.transmitManager.isConnected(deviceUid);
    }

    @Override
    public DeviceState getDeviceStatus(String deviceUid) {
        DeviceStatePack pack = (DeviceStatePack) packs.get(deviceUid);
        return pack != null ? pack.getState() : null;
    }

    /**
     * A null answer from the transmit manager is reported as offline instead of being unboxed.
     */
    @Override
    public boolean isOnline(String deviceUid) {
        Boolean online = this.transmitManager.isOnline(deviceUid);
        if (online == null) {
            return false;
        } else {
            return online.booleanValue();
        }
    }


    /**
     * Connecting only ensures a pack exists: the first call registers the listener and sends a
     * query, and later calls change nothing. Failures are logged, not thrown.
     */
    @Override
    public void connect(DeviceInf device) {
        Logger.i("DeviceDirector connect " + device.getDeviceName());
        try {
            getPack(device);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("connect getDevicePack fail");
        }
    }

    /**
     * Encodes the given state directly and leaves the cached pack untouched.
     */
    @Override
    public boolean send(DeviceInf device, DeviceState state) {
        Logger.i("device director send " + device.getDeviceName());
        return this.transmitManager.sendData(device, state.encode());

    }

    /**
     * Merges the map into the cached state and encodes the whole state, so fields missing from the
     * map go out with their cached values. For example, a map with one key sends that key's new
     * value plus every other cached field.
     */
    @Override
    public boolean send(DeviceInf device, Map<String, Object> data) {
        Logger.i("device director send " + device.getDeviceName());
        DeviceState s;
        try {
            DeviceStatePack pack = getPack(device);
            s = pack != null ? pack.getState() : null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("send getDevicePack fail");
            return false;
        }
        if (null != s) s.setFromMap(data);
        // With no state, as for an unmapped type, null is what reaches sendData.
        return this.transmitManager.sendData(device, s != null ? s.encode() : (byte[]) null);
    }

    /**
     * Sends the state's query frame. Returns false when building the pack throws, the type is
     * unmapped, or the frame is null.
     */
    @Override
    public boolean query(DeviceInf device) {
        DeviceStatePack pack = null;
        try {
            pack = getPack(device);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("query getDevicePack fail");
            return false;
        }
        DeviceState s = pack != null ? pack.getState() : null;
        if (s == null) return false;
        byte[] data = s.toQueryFrame();
        if (data != null) return this.transmitManager.sendData(device, data);
        Logger.e("query QueryData null");
        return false;
    }

    /**
     * Private, so the only instance comes from getInstance. The activator is loaded by class name
     * through Utils.newInstance and may be null, which the name-change path checks.
     */
    private DeviceDirector(Context context) {
        this.activator = (Activator) Utils.newInstance(context, "com.obbetia.iot.bind.SkyActivate");
        this.transmitManager = TransmitManager.getInstance(context);
        this.deviceManager = DeviceMixPersistence.getInstance(context);
        // Receives data and online changes from the transmit manager for every attached device.
        this.transmitListener = (TransmitManagerListener) (new TransmitManagerListener() {
            @Override
            public void onReceiveData(DeviceInf device, byte[] data) {
                Logger.i("DeviceDirector onReceiveData " + (device != null ? device.getDeviceName() : null));

                if (device == null) {
                    Logger.e("device == null");
                } else {
                    String newName = null;
                    // Each incoming frame is first tried as a wifi name report. When updateName
                    // returns true the device event is dispatched, and a device with no WAN flag
                    // yet is activated.
                    SkyDataWifiNameOperate name = SkyDataWifiNameOperate.fromBytes(data);
                    if (name != null && name.getName() != null) {
                        newName = name.getName();
                        if (device instanceof DeviceTransmitSky && ((DeviceTransmitSky) device).updateName(newName)) {
                            Logger.e("DeviceDirector onNameChange " + newName);
                            UpdatorManager.dispatchDeviceEvent((DeviceTransmitSky) device);
                            if (DeviceDirector.this.activator != null && ((DeviceTransmitSky) device).getWanFlag() == null) {
                                DeviceDirector.this.activator.activate(device, (ActivateListener) null);
                            }
                        }
                    }

                    // The same frame is then applied to the cached state, creating the pack on
                    // first contact.
                    DeviceStatePack pack = null;

                    try {
                        pack = DeviceDirector.this.getPack(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("onReceiveData getDevicePack fail");
                        return;
                    }

                    DeviceState deviceState = pack != null ? pack.getState() : null;
                    if (deviceState != null) deviceState.setFromBytes(data);
                    // Listeners are called only when a state exists, after setFromBytes has
                    // updated it, so they read the new values.
                    if (deviceState != null) {
                        Iterator iterator = DeviceDirector.this.mListeners.iterator();

                        while (iterator.hasNext()) {
                            DeviceDirectorListener listener = (DeviceDirectorListener) iterator.next();
                            listener.onReceiveData(device, deviceState);
                        }
                    }
                }
            }

            @Override
            public void onDeviceOnlineChange(DeviceInf device, boolean online) {
                Logger.i("DeviceDirector onDeviceOnlineChange " + device.getDeviceName() + " online:" + online);
                DeviceStatePack pack = null;
                try {
                    // Looks up the pack, or creates it on first contact, before acting.
                    pack = getPack(device);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("onReceiveData getDevicePack fail");
                    return;
                }
                // Coming online sends a fresh query frame to the device.
                if (online) {
                    query(device);
                }
                // The flag is set on the device object stored in the pack at creation, which can
                // be a different instance from the callback's argument.
                DeviceInf d = pack != null ? pack.getDevice() : null;
                if (d instanceof DeviceTransmit) {
                    ((DeviceTransmit) d).updateOnline(online);
                }
                // Listeners are told even when no pack could be built for the type.
                Iterator iterator = mListeners.iterator();

                while (iterator.hasNext()) {
                    DeviceDirectorListener listener = (DeviceDirectorListener) iterator.next();
                    listener.onDeviceOnlineChange(device, online);
                }
            }

            @Override
            public void onDeviceDelete(DeviceInf device) {
            }

            @Override
            public void onNameChange(DeviceInf device) {
            }
        });
        // Per-item persistence operations are ignored; only batch changes run updateConnections.
        this.deviceListener = (BatchPersistenceListener) (new BatchPersistenceListener<DeviceInf>() {

                                                              @Override
                                                              public void onOperate(PersistenceStore domain, POperateType operateType, DeviceInf p, boolean success, int index) {
                                                                  onDeviceOperate(domain, operateType, (DeviceInf) p, success, index);
                                                              }

                                                              public void onDeviceOperate(PersistenceStore domain, POperateType operateType, DeviceInf device, boolean success, int index) {

                                                              }

                                                              @Override
                                                              public void onBatchOperate(PersistenceStore domain, List list) {
                                                                  Logger.i("DeviceDirector onListChange updateConnection");
                                                                  updateConnections();
                                                              }
                                                          }
        );
        // Registered once with a null device, on top of the per-device registrations made in
        // createPack and updateConnections.
        transmitManager.addListener(null, this.transmitListener);
        this.deviceManager.addListener((BatchPersistenceListener) this.deviceListener);
    }

    private Activator activator;
    private TransmitManager transmitManager;
    private DeviceMixPersistence deviceManager;
    private TransmitManagerListener transmitListener;
    private BatchPersistenceListener<DeviceInf> deviceListener;
    /**
     * Maps device UID to DeviceStatePack. Nothing in this class removes entries, so a cached state
     * outlives removal from the saved list.
     */
    private final HashMap packs = new HashMap();
    /**
     * Devices whose listener updateConnections attached, compared by the equals and hashCode of
     * DeviceInf.
     */
    private HashSet<DeviceInf> connectedDevices = new HashSet();

    /**
     * Builds the director on the first call; later calls return that instance and ignore the
     * context argument.
     */
    public static final DeviceDirector getInstance(Context context) {
        if (instance == null) instance = new DeviceDirector(context);
        return instance;
    }

    private static DeviceDirector instance;
}
