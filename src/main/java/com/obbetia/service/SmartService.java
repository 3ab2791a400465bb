/*
 * Connects bound clients to the SDK managers returned by API. onCreate fetches the login, device,
 * transmit, discover and config managers plus a device director, registers listeners on them and
 * starts a discovery search. Each manager event is sent out twice: as a broadcast limited to this
 * package through sendAIDLCallback, and as a call on every ISmartCallback in mCallbacks. Three
 * cached lists of Device wrappers (all devices, user devices, searched devices) each have their
 * own lock. SmartBinder serves the ISmart AIDL interface by delegating to the managers and reading
 * those caches.
 */
package com.obbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Keep;

import com.obbetia.API;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceUpdator;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.iot.director.DeviceDirectorInterface;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.mqtt.MqttManager;
import com.obbetia.persistence.POperateType;
import com.obbetia.transmit.MQTTServerListener;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.transmit.mqtt.MqttRunState;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SmartService extends Service {
    public static final String VERSION = "0.2.0";

    private DeviceDirectorInterface mDirector;
    private SmartBinder smartBinder;
    /**
     * Guards mDevices and deviceChangeID. updateDeviceList, getSearchList and the binder readers
     * all take it before touching either field.
     */
    private Object mDevicesLock = new Object();
    /**
     * Update time reported by the device manager at the last rebuild of mDevices. updateDeviceList
     * compares it to decide whether a rebuild is needed.
     */
    private long deviceChangeID = -1;
    private Object mUserDevicesLock = new Object();
    private Object mSearchedDevicesLock = new Object();
    /**
     * Null until first built by updateDeviceList. After that it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<Device> mDevices = null;
    /**
     * Null when the device manager reports no user device list. getUserDeviceList then queries the
     * manager again on its next call.
     */
    private ArrayList<Device> mUserDevices = null;
    /**
     * Null until getSearchList or onDiscoverListChange first builds it. onConfigFinished calls
     * getSearchList first so it can append without a null check.
     */
    private ArrayList<Device> mSearchedDevices = null;
    private DeviceManagerInterface deviceManager;
    private DiscoverManagerInterface discoverManager;
    private ConfigManagerInterface configManager;
    private TransmitManagerInterface transmitManager;
    private LoginManagerInterface mLoginManager;
    /**
     * Static, so every instance of the service shares one registry. Each broadcast over it must
     * pair beginBroadcast with finishBroadcast.
     */
    static final RemoteCallbackList<ISmartCallback> mCallbacks = new RemoteCallbackList<ISmartCallback>();
    private static int Index = 0;
    boolean isPlayer = true;

    /**
     * Managers are fetched before any listener is registered. Listeners are in place before
     * search() runs, so DiscoverListener can see the results of that first search.
     */
    @Override
    public void onCreate() {
        Logger.i("SmartService-->onCreate start");
        mLoginManager = API.getLoginManager(this);
        deviceManager = API.getDeviceManager(this);
        transmitManager = API.getTransmitManager(this);
        discoverManager = API.getDiscoverManager(this);
        configManager = API.getConfigManager(this);
        mDirector = API.getDeviceDirector(this);
        discoverManager.addListener(new DiscoverListener());
        // The same TransmitListener instance is later registered per device in connectDevice and
        // removed in disConnectDevice.
        transmitManager.addListener(null, mTransmitManagerListener);
        deviceManager.addListener(new DeviceListener());
        configManager.addListener(new ConfigListener());

        discoverManager.search();
        smartBinder = new SmartBinder();
        // Registers a listener that only logs MQTT connection changes and pushed messages.
        MqttManager.getDefaultInstance(this).addListener(new MqttEventListener());
        super.onCreate();
        Logger.i("SmartService-->onCreate over");
    }

    private class MqttEventListener implements MQTTServerListener {
        @Override
        public void onServerConnChange(boolean isConn) {
            Logger.i("onServerConnChange " + isConn);
        }

        @Override
        public boolean onUserData(String topic, byte[] payload, boolean doNotify) {
            try {
                Logger.i("mqtt push " + topic + " : " + new String(payload));
            } catch (Exception e) {
                Logger.e(e.getMessage());
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class DeviceListener implements DeviceManagerListener {
        @Override
        public void deviceListChanged(List<DeviceInf> list) {
            Logger.i("SmartService DeviceManagerListener deviceListChanged");
            updateDeviceList();
            updateUserDeviceList();
            Bundle bundle = new Bundle();
            ArrayList<Device> clone = null;
            synchronized (mDevicesLock) {
                clone = new ArrayList<Device>(mDevices);
            }
            bundle.putParcelableArrayList("deviceList", clone);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.devicelist_changed", bundle);
            // A RemoteException from one client is swallowed so that the remaining clients still
            // get the callback. finishBroadcast must run after the loop.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).deviceListChanged(clone);
                } catch (RemoteException e) {

                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void deviceNameChanged(DeviceInf deviceInf) {
            Logger.i("SmartService DeviceManagerListener deviceNameChanged");
            Bundle bundle = new Bundle();
            bundle.putString("deviceUID", deviceInf.getDeviceUID());
            bundle.putString("deviceName", deviceInf.getDeviceName());
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.devicename_changed", bundle);
        }

        @Override
        public void onOperateResult(POperateType type, DeviceInf deviceInf, boolean isSuccess, int code) {
            Logger.i("SmartService DeviceManagerListener onOperateResult " + type + " " + isSuccess);
            if (type == POperateType.GetList && isSuccess) {
                updateUserDeviceList();
            }
        }
    }

    class DiscoverListener implements DiscoverManagerListener {
        @Override
        public void onNewDeviceDiscover(DeviceInf deviceInf) {
            Logger.i("SmartService DiscoverManagerListener onNewDeviceDiscover");
        }

        @Override
        public void onDiscoverListChange(ArrayList<DeviceInf> searchList) {
            Logger.i("SmartService DiscoverManagerListener onDiscoverListChange");
            Bundle bundle = new Bundle();

            // Works on a copy of the incoming list rather than iterating the caller's list
            // directly.
            ArrayList<DeviceInf> searchClone = new ArrayList<>(searchList);
            ArrayList<Device> clone;
            ArrayList<Device> devices;
            // The device list snapshot is taken and mDevicesLock released before
            // mSearchedDevicesLock is taken, so the two locks are never held together here.
            synchronized (mDevicesLock) {
                devices = new ArrayList<>(getDeviceList());
            }
            synchronized (mSearchedDevicesLock) {
                if (mSearchedDevices == null) {
                    mSearchedDevices = new ArrayList<>();
                }
                mSearchedDevices.clear();
                for (DeviceInf deviceInf : searchClone) {
                    Device device = new Device(new DeviceBuilder(deviceInf));
                    // Relies on Device.equals. For example, if the discovered wrapper equals the
                    // second entry of devices, contains returns true and the device is shown as
                    // added.
                    device.setIsAdded(devices.contains(device));
                    mSearchedDevices.add(device);
                }
                clone = new ArrayList<>(mSearchedDevices);
            }
            bundle.putParcelableArrayList("deviceList", clone);
            for (Device device : clone) {
                Logger.i(device.getDeviceName());
            }
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.discovered_devicelist", bundle);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).discoverDevice(clone);
                } catch (RemoteException e) {

                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    class ConfigListener implements ConfigManagerListener {
        @Override
        public void onConfigFinished(DeviceInf deviceInfo) {
            Device device = new Device(new DeviceBuilder(deviceInfo));
            boolean isAdded;
            synchronized (mDevicesLock) {
                isAdded = getDeviceList().contains(device);
            }
            device.setIsAdded(isAdded);
            // makes sure mSearchedDevices has been built
            getSearchList();
            synchronized (mSearchedDevicesLock) {
                mSearchedDevices.add(device);
            }
            Bundle bundle = new Bundle();
            // Success carries status true plus the configured device under "device". onConfigError
            // sends status false and no device.
            bundle.putBoolean("status", true);
            bundle.putParcelable("device", device);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.configure_status", bundle);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onConfigFinished(device);
                } catch (RemoteException e) {
                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void onConfigError() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", false);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.configure_status", bundle);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onConfigError();
                } catch (RemoteException e) {

                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    class TransmitListener implements TransmitManagerListener {
        @Override
        public void onReceiveData(DeviceInf device, byte[] bytes) {
            Logger.i("SmartService TransmitManagerListener onReceiveData");
            // The UID is read once and reused for both the broadcast extras and the callback
            // arguments.
            String uid = device.getDeviceUID();
            Bundle bundle = new Bundle();
            bundle.putString("deviceUID", uid);
            bundle.putByteArray("byteArray", bytes);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.transmit_receive_data", bundle);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).receiveData(uid, bytes);
                } catch (RemoteException e) {
                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void onDeviceOnlineChange(DeviceInf device, boolean isOnline) {
            Logger.i("SmartService TransmitManagerListener onTransmitClientOnlineChange uid:" + device.getDeviceUID() + "online:" + isOnline);
            String uid = device.getDeviceUID();
            Bundle bundle = new Bundle();
            bundle.putString("deviceUID", uid);
            bundle.putBoolean("onlineStatus", isOnline);
            if (isOnline) {
                Logger.i("deviceOnlineStatusChanged: " + isOnline);
            } else {
                Logger.i("deviceOnlineStatusChanged: " + isOnline);
            }
            // Sets the online flag on the cached wrapper, so getDevicesList and
            // getDeviceWithDeviceUID show it. A rebuild in updateDeviceList replaces the wrappers
            // with new objects built from the manager's list.
            Device findDevice = findDeviceByID(uid);
            if (findDevice != null) {
                findDevice.setStatusOnline(isOnline);
            }
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.connected_status", bundle);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).deviceOnlineStatusChanged(uid, isOnline);
                } catch (RemoteException e) {

                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void onNameChange(DeviceInf deviceInf) {

        }

        @Override
        public void onDeviceDelete(DeviceInf deviceInf) {

        }
    }

    // Builds the search list on first use, marking devices that are already in the device list
    private List<Device> getSearchList() {
        // Runs in three phases: read the null state under the search lock, copy the device list
        // under the device lock, then build under the search lock again. This keeps the two locks
        // from being nested.
        boolean isNull = false;
        synchronized (mSearchedDevicesLock) {
            if (mSearchedDevices == null) {
                isNull = true;
            }
        }
        ArrayList<Device> arrayList = null;
        if (isNull) {
            synchronized (mDevicesLock) {
                arrayList = new ArrayList<>(getDeviceList());
            }
        }
        synchronized (mSearchedDevicesLock) {
            if (isNull) {
                mSearchedDevices = new ArrayList<>();
                // Seeds the list from the discover manager's current results. An added flag is set
                // only for devices that equal one in the device list snapshot.
                for (DeviceInf deviceInf : discoverManager.getSearchDeviceList()) {
                    Device device = new Device(new DeviceBuilder(deviceInf));
                    if (arrayList.contains(device)) {
                        device.setIsAdded(true);
                    }
                    mSearchedDevices.add(device);
                }
            }
            // Returns the shared list itself, not a copy.
            return mSearchedDevices;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("SmartService-->onBind");

        // Every bind receives the one SmartBinder created in onCreate.
        return smartBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("SmartService-->onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends an ordinary broadcast whose extras are the bundle's entries. setPackage limits
     * delivery to receivers inside this app's own package.
     */
    private void sendAIDLCallback(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Returns true when the list was rebuilt. First call: mDevices is null, so it is created and
     * filled, and the update time is stored. Later, if the time is still 5, it returns false and
     * keeps the list. If the time moved to 7, it clears, refills and stores 7. Java monitors are
     * reentrant, so callers may already hold mDevicesLock.
     */
    private boolean updateDeviceList() {
        synchronized (mDevicesLock) {
            if (mDevices == null) {
                mDevices = new ArrayList<>();
            } else {
                if (deviceChangeID == deviceManager.getUpdateTime()) {
                    return false;
                } else {
                    mDevices.clear();
                }
            }
            deviceChangeID = deviceManager.getUpdateTime();
            for (DeviceInf deviceInf : deviceManager.getDeviceList()) {
                mDevices.add(new Device(new DeviceBuilder(deviceInf)));
            }
            return true;
        }
    }

    /**
     * Always rebuilds from the manager, unlike getUserDeviceList. Every entry is marked added
     * because these are the user's own devices.
     */
    private void updateUserDeviceList() {
        synchronized (mUserDevicesLock) {
            List<DeviceInf> deviceInfList = deviceManager.getUserDevicesList();
            if (deviceInfList == null) {
                mUserDevices = null;
                return;
            }
            if (mUserDevices == null) {
                mUserDevices = new ArrayList<>();
            }
            mUserDevices.clear();
            for (DeviceInf deviceInf : deviceInfList) {
                Device device = new Device(new DeviceBuilder(deviceInf));
                device.setIsAdded(true);
                mUserDevices.add(device);
            }
        }
    }

    /**
     * Builds only when the cache is null; otherwise it returns the cached list without asking the
     * manager again. Refreshes happen through updateUserDeviceList. Returns null when the manager
     * has no user list.
     */
    private ArrayList<Device> getUserDeviceList() {
        synchronized (mUserDevicesLock) {
            if (mUserDevices == null) {
                List<DeviceInf> deviceInfList = deviceManager.getUserDevicesList();
                if (deviceInfList == null) {
                    mUserDevices = null;
                    return null;
                }
                mUserDevices = new ArrayList<>();
                for (DeviceInf deviceInf : deviceInfList) {
                    Device device = new Device(new DeviceBuilder(deviceInf));
                    device.setIsAdded(true);
                    mUserDevices.add(device);
                }
            }
            return mUserDevices;
        }
    }

    /**
     * Holds no lock of its own. Callers that read the returned list take mDevicesLock around both
     * this call and their use of the list.
     */
    private ArrayList<Device> getDeviceList() {
        updateDeviceList();
        return mDevices;
    }

    /**
     * Linear search by exact UID match. A null UID returns null at once. The list is refreshed
     * first, outside the lock, and then scanned under it.
     */
    private Device findDeviceByID(String uid) {
        if (uid == null) {
            return null;
        }
        getDeviceList();
        synchronized (mDevicesLock) {
            for (Device device : mDevices) {
                if (device.getDeviceUID().equals(uid)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * One shared instance, so removeListener in disConnectDevice is given the same object that
     * connectDevice and onCreate passed to addListener.
     */
    private TransmitListener mTransmitManagerListener = new TransmitListener();

    /**
     * Remote calls on this stub arrive on binder threads, not the main thread, which is why the
     * cached lists are read under their locks.
     */
    public class SmartBinder extends ISmart.Stub {
        @Override
        public void registerCallback(ISmartCallback cb) throws RemoteException {
            // Null callbacks are ignored rather than registered.
            if (cb != null) mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ISmartCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.unregister(cb);
        }

        @Override
        public List<String> getAllDeviceType() throws RemoteException {
            return deviceManager.getAllDeviceType();
        }

        @Override
        public List<String> getAllDeviceNameWithType(String type) throws RemoteException {
            return deviceManager.getAllDeviceNameWithType(type);
        }

        @Override
        public boolean addDevice(String deviceUID, String deviceType, String deviceName) throws RemoteException {
            if (deviceUID == null || deviceType == null) {
                Logger.e("addDevice deviceUID type == null");
                return false;
            }
            return deviceManager.addDevice(DeviceBaseBuilder.newBaseBuilder().uid(deviceUID).type(deviceType)
                    .name(deviceName).model("unknown").build());
        }

        @Override
        public boolean addDeviceToList(Device device) throws RemoteException {
            if (device == null) {
                Logger.i("addDeviceToList device == null");
                return false;
            }
            Logger.i("addDeviceToList " + device.getDeviceUID() + " " + device.getDeviceName());
            // Passes the wrapper's underlying device base straight to the device manager.
            return deviceManager.addDevice(device.getDeviceBase());
        }

        @Override
        public boolean deleteDevice(Device device) throws RemoteException {
            if (device == null) {
                Logger.e("SmartService delete device == null");
                return false;
            }
            Logger.d("deleteDevice() called with: device = [" + device + "]");
            return deviceManager.deleteDevice(device.getDeviceBase());
        }

        @Override
        public List<Device> getDevicesList() throws RemoteException {
            synchronized (mDevicesLock) {
                return new ArrayList<>(getDeviceList());
            }
        }

        @Override
        public Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException {
            if (deviceUID == null) {
                Logger.e("SmartService getDeviceWithDeviceUID device == null");
                return null;
            }
            synchronized (mDevicesLock) {
                for (Device device : getDeviceList()) {
                    if (device.getDeviceUID().equals(deviceUID)) {
                        return device;
                    }
                }
            }
            return null;
        }

        @Override
        public int addDeviceIntroduce(String deviceType, String appKey) throws RemoteException {
            return deviceManager.addDeviceIntroduce(deviceType, appKey);
        }

        @Override
        public void startConfig(String filePath, String name, String type, String appKey) throws RemoteException {
            configManager.startConfig(filePath, name, type, appKey);
        }

        @Override
        public void stopConfig() throws RemoteException {
            configManager.stopConfig();
        }

        @Override
        public boolean isDeviceOnline(String deviceUID) throws RemoteException {
            if (deviceUID == null) {
                Logger.e("SmartService isDeviceOnline uid == null");
                return false;
            }
            Boolean isOnline = transmitManager.isOnline(deviceUID);
            Logger.i("smartService isDeviceOnline " + deviceUID + " " + isOnline);
            // A null Boolean from the transmit manager is reported as offline.
            return isOnline != null ? isOnline.booleanValue() : false;
        }

        @Override
        public List<Device> getSearchDeviceList() {
            return getSearchList();
        }

        @Override
        public void search() throws RemoteException {
            discoverManager.search();
        }

        @Override
        public void connectDevice(Device device) throws RemoteException {
            if (device == null) {
                Logger.e("SmartService connectDevice device == null");
                return;
            }
            Logger.i("SmartService connectDevice " + device.getDeviceName());
            Class clazz = DeviceTransmit.class;
            DeviceInf base = device.getDeviceBase();
            // For a non-null base, isAssignableFrom on its runtime class gives the same answer as
            // an instanceof DeviceTransmit test.
            if (clazz.isAssignableFrom(base.getClass())) {
                transmitManager.addListener((DeviceTransmit) base, mTransmitManagerListener);
            } else {
                Logger.i(base.getClass().getSimpleName() + " not support connectDevice");
            }
        }

        @Override
        public void disConnectDevice(Device device) throws RemoteException {
            if (device == null) {
                Logger.e("SmartService disconnectDevice device == null");
                return;
            }
            Logger.i("SmartService disConnectDevice " + device.getDeviceName());
            Class clazz = DeviceTransmit.class;
            DeviceInf base = device.getDeviceBase();
            if (clazz.isAssignableFrom(base.getClass())) {
                transmitManager.removeListener((DeviceTransmit) base, mTransmitManagerListener);
            } else {
                Logger.i(base.getClass().getSimpleName() + " not support disConnectDevice");
            }
        }


        @Override
        public void sendData(Device device, byte[] data) throws RemoteException {
            if (device == null) {
                Logger.e("SmartService sendData device == null");
                return;
            }
            Class clazz = DeviceTransmit.class;
            DeviceInf base = device.getDeviceBase();
            if (clazz.isAssignableFrom(base.getClass())) {
                transmitManager.sendData((DeviceTransmit) base, data);
            } else {
                Logger.i(base.getClass().getSimpleName() + " not support sendData");
            }
        }

        @Override
        public void setMqttDisable(boolean isDisable) throws RemoteException {
            // Acts only when the transmit manager also implements MqttRunState; otherwise the call
            // does nothing.
            if(MqttRunState.class.isAssignableFrom(transmitManager.getClass())){
                ((MqttRunState) transmitManager).setRunning(isDisable);
            }
        }

        @Override
        public boolean isMqttDisable() throws RemoteException {
            boolean isDisable = false;
            if(MqttRunState.class.isAssignableFrom(transmitManager.getClass())){
                isDisable = ((MqttRunState) transmitManager).isRunning();
            }else{
                isDisable = true;
            }
            return isDisable;
        }

        @Override
        public void refreshDeviceList() throws RemoteException {
            deviceManager.refreshList();
        }

        @Override
        public void setMqttBroker(String ipPort) throws RemoteException {
            // The broker string is handed to MqttManager as is, with no parsing here.
            MqttManager.getDefaultInstance(SmartService.this.getApplicationContext()).setBroker(ipPort);
        }

        @Override
        public boolean isDeviceConnected(String deviceUID) throws RemoteException {
            boolean ret = transmitManager.isConnected(deviceUID);
            Logger.i("smartService isDeviceConnected " + deviceUID + " " + ret);
            return ret;
        }

        @Override
        public List<Device> getUserDevicesList() throws RemoteException {
            return getUserDeviceList();
        }

        @Override
        public boolean updateDeviceName(String uid, String newName) throws RemoteException {
            Logger.i("updateDeviceName() called with deviceUID = [" + uid + "], name = [" + newName + "]");
            if (newName == null || newName.equals("") || newName.replaceAll(" ", "").equals("")) {
                return false;
            }
            Device deviceInf = getDeviceWithDeviceUID(uid);
            if (deviceInf == null) {
                Logger.e("updateDeviceName deviceInf == null");
                return false;
            }
            if (Utils.equals(deviceInf.getDeviceName(), newName)) {
                return false;
            }
            DeviceUpdator deviceUpdator = (DeviceUpdator) deviceInf.getDeviceBase();
            deviceUpdator.updateName(newName);
            // The name is changed on the cached device's base before the event is dispatched with
            // the wrapper.
            UpdatorManager.dispatchDeviceEvent(deviceInf);
            return true;
        }
    }
}
