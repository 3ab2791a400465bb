/*
 * Builds the add-device lists from the devices that DiscoverManager finds and keeps them current
 * for every AddManagerListener. Each discovery list change, and each change to the ignore list,
 * rebuilds both lists and pushes them to all listeners. Adding a device goes to DeviceManager.
 * Configuring Wi-Fi goes to ConfigManager with a password taken from setWiFiPassword, from the
 * saved list for the current SSID, or, failing both, requested from the listeners. Passwords set
 * through setWiFiPassword are persisted in SharedPreferences, while ignored UIDs are held only in
 * memory.
 */
package com.obbetia.iot.add;

import android.content.Context;

import com.obbetia.API;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.core.AddListType;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.WiFiPassword;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.persistence.SharedPrefsListPersistence;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备管理：局域网发现的设备中未添加、未忽略的为可添加列表，已添加的为已添加列表；添加经
 * DeviceManager，配网经 ConfigManager，用到的WiFi密码保存在本地。API.getAddManager 通过反射调用 getInstance。
 */
public class AddManager extends ListenerManagerBase<AddManagerListener> implements AddManagerInterface {

    /**
     * Single shared instance; the Context passed on the first getInstance call is the one kept for
     * its whole life.
     */
    private static AddManager instance;

    private Context context;
    private DiscoverManagerInterface discoverManager;
    private ConfigManagerInterface configManager;
    private final List<String> ignoreList = new ArrayList<>();
    private final SharedPrefsListPersistence<WiFiPassword> savedWiFi;
    private WiFiPassword wifi;

    /**
     * discoverListener is a field initializer, so it is already set when this body registers it
     * with the discover manager.
     */
    private AddManager(Context context) {
        this.context = context;
        savedWiFi = new SharedPrefsListPersistence<>(context, WiFiPassword.class);
        configManager = API.getConfigManager(context);
        discoverManager = API.getDiscoverManager(context);
        discoverManager.addListener(discoverListener);
    }

    public static synchronized AddManager getInstance(Context context) {
        if (instance == null) {
            instance = new AddManager(context);
        }
        return instance;
    }

    /**
     * Only list changes matter here; a newly discovered device is reflected once the discover
     * manager reports its list change.
     */
    private final DiscoverManagerListener discoverListener = new DiscoverManagerListener() {
        @Override
        public void onDiscoverListChange(ArrayList<DeviceInf> discoveryList) {
            notifyLists();
        }

        @Override
        public void onNewDeviceDiscover(DeviceInf device) {
        }
    };

    /**
     * Delegates to DeviceManager and does not notify lists itself; the added device moves to ADDED
     * only when the discovery list later changes.
     */
    @Override
    public boolean addAvailable(DeviceInf device) {
        if (device == null) {
            return false;
        }
        Logger.i("AddManager addAvailable " + device.getDeviceUID());
        return API.getDeviceManager(context).addDevice(device);
    }

    @Override
    public boolean addIgnore(String deviceUId) {
        // A null or already ignored UID returns false and sends no notification.
        if (deviceUId == null || ignoreList.contains(deviceUId)) {
            return false;
        }
        ignoreList.add(deviceUId);
        notifyLists();
        return true;
    }

    /**
     * Notifies listeners at most once for the whole batch, and returns true if at least one new
     * UID was added.
     */
    @Override
    public boolean addIgnoreList(List<String> deviceUIds) {
        boolean added = false;
        for (String uid : deviceUIds) {
            if (uid != null && !ignoreList.contains(uid)) {
                added |= ignoreList.add(uid);
            }
        }
        if (added) {
            notifyLists();
        }
        return added;
    }

    @Override
    public boolean clearIgnoreList() {
        // Notifies even when the list was already empty.
        ignoreList.clear();
        notifyLists();
        return true;
    }

    @Override
    public List<String> getIgnoreList() {
        return new ArrayList<>(ignoreList);
    }

    @Override
    public List<DeviceInf> getDeviceList(AddListType type) {
        List<DeviceInf> list = new ArrayList<>();
        // Iterates a copy of the search list, so changes made by discovery during the loop do not
        // affect it. The ignore list filters only AVAILABLE: an ignored device that is added still
        // appears in ADDED.
        for (DeviceInf device : new ArrayList<>(discoverManager.getSearchDeviceList())) {
            if (type == AddListType.ADDED ? device.isAdded()
                    : !device.isAdded() && !ignoreList.contains(device.getDeviceUID())) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public void setWiFiPassword(WiFiPassword info) {
        if (info == null) {
            return;
        }
        wifi = info;
        // The password is used for later config calls in this session and also stored for later
        // sessions.
        savedWiFi.addOrUpdateData(info);
    }

    /**
     * 用 setWiFiPassword 设置的WiFi，没有时用当前WiFi保存的密码；都没有时向监听者要密码。
     */
    @Override
    public void config(DeviceInf deviceInf) {
        if (deviceInf == null) {
            Logger.e("AddManager config no device");
            return;
        }
        // For example, with no password set and two saved entries for the current SSID, the later
        // entry in the saved list wins.
        WiFiPassword info = wifi;
        String ssid = AndroidUtils.getCurrentSSID(context);
        if (info == null) {
            for (WiFiPassword saved : savedWiFi.getDatas()) {
                if (Utils.equals(saved.getSsid(), ssid)) {
                    info = saved;
                }
            }
        }
        // Without a password the config is not started; listeners only get the SSID to ask the
        // user for.
        if (info == null) {
            for (AddManagerListener listener : mListeners) {
                listener.acquirePassword(ssid);
            }
            return;
        }
        // Only the device's type and model reach ConfigManager, not the device itself.
        configManager.startConfig(info.getSsid(), info.getPassword(), deviceInf.getDeviceType(), deviceInf.getDeviceModel());
    }

    @Override
    public List<WiFiPassword> getSavedWiFiList() {
        return new ArrayList<>(savedWiFi.getDatas());
    }

    @Override
    public void refresh() {
        discoverManager.search();
    }

    /**
     * 本SDK没有可识别的添加扫描码
     */
    @Override
    public boolean requireAddScanCode(String result) {
        Logger.i("AddManager requireAddScanCode not handled " + result);
        return false;
    }

    @Override
    public boolean isAutoConfig() {
        for (AddManagerListener listener : mListeners) {
            if (listener.isNeedAutoConfig()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addAllAvailable() {
        for (DeviceInf device : getDeviceList(AddListType.AVAILABLE)) {
            addAvailable(device);
        }
    }

    @Override
    public boolean addAvailableList(ScanResultCollector collector) {
        List<DeviceInf> devices = collector.getDevices();
        for (int i = 0; i < devices.size(); i++) {
            // The index lets the collector match each result to its position in its own device
            // list.
            collector.recordResult(devices.get(i), addAvailable(devices.get(i)), i);
        }
        return collector.isComplete();
    }

    /**
     * A new listener gets both current lists right away instead of waiting for the next change.
     */
    @Override
    protected void onNewListener(AddManagerListener listener) {
        for (AddListType type : AddListType.values()) {
            listener.onListChange(type, getDeviceList(type));
        }
    }

    private void notifyLists() {
        for (AddListType type : AddListType.values()) {
            // Each list is computed once and the same instance is handed to every listener.
            List<DeviceInf> list = getDeviceList(type);
            for (AddManagerListener listener : mListeners) {
                listener.onListChange(type, list);
            }
        }
    }
}
