/*
 * Merges devices reported by several discovery channels into one UID-keyed list and tells
 * registered DiscoverManagerListener objects when that list changes. The constructor loads the
 * channels by class name, and they all report into DeviceFoundHandler, which calls updateDevice2
 * to add new devices or merge name and transmit changes into stored ones. UpdatorManager receives
 * the list through deviceStoreListener and calls back to refresh added flags or auth state.
 * deviceList is guarded by the DiscoverManager monitor. Every listener callback is posted to
 * HanderManager.sHandler and reads a fresh snapshot when it runs. Network changes clear the list,
 * and networkOk gates searching.
 */
package com.obbetia.discover;

import android.content.Context;

import com.obbetia.core.AuthGetter;
import com.obbetia.core.CommConstants;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceUpdator;
import com.obbetia.core.DeviceUtils;
import com.obbetia.core.IAuthSetter;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.iot.base.HanderManager;
import com.obbetia.iot.updator.DeviceListManager;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.NetworkListener;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DiscoverManager implements DiscoverManagerInterface {


    @Override
    public boolean addListener(DiscoverManagerListener listenerI) {
        return registerListener(listenerI);
    }

    @Override
    public boolean removeListener(DiscoverManagerListener listenerI) {
        return unregisterListener(listenerI);
    }

    /**
     * Field initializers such as deviceFoundListener and deviceList run before this body, so they
     * are already set when channels are registered here. A channel that Utils.getInstance returns
     * as null is skipped. SkyDiscover's addDeviceListener replays its current devices
     * synchronously, so updateDevice2 can already run during construction.
     */
    private DiscoverManager(Context context) {
        this.context = context;
        String[] discoverNames = {
                "com.obbetia.thirdpart.jsw.JSWBridge",
                "com.obbetia.discover.sky.SkyDiscover",
                "com.obbetia.thirdpart.orvibo.OrviboDiscover"
        };
        for (String nm : discoverNames) {
            DiscoverChannel discover = (DiscoverChannel) Utils.getInstance(context, nm);
            if (discover != null) {
                discover.addDeviceListener(deviceFoundListener);
                discoverers.add(discover);
            }
        }
        // networkOk is read once here and afterwards changed only by networkListener; while it is
        // false, search2 does nothing.
        networkOk = AndroidUtils.isNonMobileAndOK(context);
        AndroidUtils.addNetworkListener(context, networkListener);
        // Gives UpdatorManager the deviceStoreListener, so it can read the list and push added or
        // auth changes back.
        UpdatorManager.setDeviceListManager(deviceStoreListener);
    }

    /**
     * Channels in construction order; search2 calls each one in this order.
     */
    List<DiscoverChannel> discoverers = new ArrayList<>(8);
    private Context context;
    private static DiscoverManager instance;
    /**
     * Time of the last clearing search in milliseconds, starting at 0, so the first search
     * compares against the full current time.
     */
    private long lastSearchTime = 0;
    /**
     * One entry per UID. It is read or changed only while holding the DiscoverManager monitor,
     * either inside synchronized methods or inside synchronized (DiscoverManager.this).
     */
    private final ArrayList<DeviceInf> deviceList = new ArrayList<>();//发现的设备列表
    private DeviceListManager deviceStoreListener = new DeviceListManager() {
        // Called back from UpdatorManager; it recomputes the added flag of every listed device.
        @Override
        public void refresh() {
            Logger.i("DiscoveryListProvider refreshDiscoveryList ");
            DiscoverManager.this.notifyListChanged();
        }

        // Applies an added/removed or auth change to the entry with the same UID. A UID that is
        // not in the list is ignored.
        @Override
        public void updateDevice(final DeviceInf device, final boolean isAdd) {
            if (device == null) {
                Logger.e("DiscoveryListProvider onDeviceStoreChange device == null");
                return;
            }
            Logger.i("DiscoveryListProvider onDeviceStoreChange " + device.getDeviceName() + " " + isAdd);

            final String storeUID = device.getDeviceUID();
            boolean needNotify = false;
            // Uses the same monitor as the synchronized methods, so this cannot interleave with
            // updateDevice2 or clearDevices.
            synchronized (DiscoverManager.this) {
            for (DeviceInf info : deviceList) {
                if (info.getDeviceUID().equals(storeUID)) {
                    // The returned boolean seeds needNotify; the auth step below can only turn it
                    // on, never off.
                    needNotify = ((DeviceUpdator) info).updateIsAdd(isAdd);
                    if (info instanceof IAuthSetter && device instanceof AuthGetter) {
                        if (isAdd) { //设备已添加，并且认证更新了，才进行更新
                            IAuthSetter skyInfo = (IAuthSetter) info;
                            AuthGetter sInfo = (AuthGetter) device;
                            // Keeps only the lowest bit of the flag, and null stays null; for
                            // example 0x03 becomes 1 and 0x02 becomes 0.
                            Integer authFlag = sInfo.getAuthFlag() == null ? null : (sInfo.getAuthFlag() & 0x01);
                            needNotify |= skyInfo.updateAuth(authFlag);
                        }
                    }
                    if (needNotify) {
                        // Posted rather than called here, so listeners run on the handler outside
                        // the lock; the snapshot is taken when the runnable runs, not now.
                        HanderManager.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (DiscoverManagerListener listener : listeners) {
                                    listener.onDiscoverListChange(snapshot());
                                }
                            }
                        });
                    }
                    // updateDevice2 adds a device only when its UID is absent, so UIDs are unique
                    // and the loop can stop at the first match.
                    break;
                }
            }
            }
        }

        @Override
        public List<DeviceInf> getDevices() {
            return snapshot();
        }
    };

    /**
     * Creates the single instance on the first call with whatever Context is passed; later calls
     * ignore their argument.
     */
    public static DiscoverManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoverManager(context);
        }
        return instance;
    }

    /**
     * Uses |= rather than ||, so updateIsAdded runs on every entry even after one has changed.
     * Listeners are told only when at least one flag changed.
     */
    private synchronized void notifyListChanged() {
        boolean hasChange = false;
        for (DeviceInf info : deviceList) {
            hasChange |= DeviceUtils.updateIsAdded(info);
        }
        if (hasChange) {
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DiscoverManagerListener listener : listeners) {
                        listener.onDiscoverListChange(snapshot());
                    }
                }
            });
        }
    }

    public List<DeviceInf> getSearchDeviceList() {
        // Returns a copy, not the live list.
        return snapshot();
    }

    /**
     * Copies under the monitor, so a caller can iterate the result while deviceList keeps
     * changing.
     */
    private synchronized ArrayList<DeviceInf> snapshot() {
        return new ArrayList<>(deviceList);
    }

    /**
     * A linear UID match that takes no lock itself, so the caller must hold the monitor, as
     * updateDevice2 does. Returns null when no entry matches.
     */
    private DeviceInf findDevice(DeviceInf deviceI) {
        for (DeviceInf device : deviceList) {
            String uid1 = device.getDeviceUID();
            String uid2 = deviceI.getDeviceUID();
            if (uid1.equals(uid2)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 清空设备列表
     */
    private synchronized void clearDevices() {
        deviceList.clear();
        // Listeners are notified even when the list was already empty.
        HanderManager.sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DiscoverManagerListener listener : listeners) {
                    listener.onDiscoverListChange(snapshot());
                }
            }
        });
    }

    /**
     * 距上次清空超过10秒时先清空之前发现的设备，然后通知各发现通道搜索
     */
    public void search() {
        // Example: if SEARCH_CLEAR_TIME is 10000 ms and lastSearchTime is T, a call at T+4000
        // keeps the list and passes false to the channels. A call at T+12000 clears the list,
        // moves lastSearchTime and passes true.
        long now = System.currentTimeMillis();
        boolean reset = false;
        if (now - lastSearchTime > CommConstants.SEARCH_CLEAR_TIME) {
            clearDevices();
            // lastSearchTime moves only when a clear happens, so the interval counts from the last
            // clear, not from the last search.
            lastSearchTime = now;
            reset = true;
        }
        search2(reset);
    }

    private void search2(boolean reset) {
        // Searches are skipped, not queued, while networkOk is false; the next network-up event
        // runs its own search.
        if (!networkOk) {
            Logger.e("network not ok,not support mobile");
            return;
        }
        //设备管理器搜索所有设备
        for (DiscoverChannel discoverer : discoverers) {
            // reset tells each channel whether to drop its own cached devices too.
            discoverer.search2(reset);
        }
    }

    //----------------------------------------监听设备发现------------------------------------
    private DeviceFoundHandler deviceFoundListener = new DeviceFoundHandler();
    /**
     * registerListener ignores duplicates here, and the posted runnables iterate this set on the
     * handler.
     */
    private HashSet<DiscoverManagerListener> listeners = new HashSet<>();

    /**
     * Routes every channel callback into updateDevice2, so all merges happen under the
     * DiscoverManager monitor.
     */
    private class DeviceFoundHandler implements DeviceFoundListener {
        public void onDeviceFound(final DeviceInf newSearchDevice) {
            updateDevice2(newSearchDevice);
        }

    }

    /**
     * Only a newly added, non-null listener gets an initial snapshot; registering the same
     * listener again returns false and posts nothing.
     */
    public boolean registerListener(final DiscoverManagerListener listener) {
        boolean ret = listeners.add(listener);
        if (ret && listener != null) {
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDiscoverListChange(snapshot());
                }
            });
        }
        return ret;
    }


    /**
     * Returns false if the listener was not registered.
     */
    public boolean unregisterListener(DiscoverManagerListener listener) {
        return listeners.remove(listener);
    }

    private synchronized void updateDevice2(final DeviceInf newSearchDeviceI) {
        // A null device changes nothing but still makes every listener re-read the list.
        if (newSearchDeviceI == null) {
            Logger.i("updateDevice device == null,just update");
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DiscoverManagerListener listener : listeners) {
                        listener.onDiscoverListChange(snapshot());
                    }
                }
            });
            return;
        }
        Logger.i("updateDevice() called with newSearchDevice = [" + newSearchDeviceI.getDeviceName() + " " + newSearchDeviceI.getDeviceUID() + "]");
        DeviceInf findDevice = findDevice(newSearchDeviceI);
        boolean needNotify = false;

        // Only one GATEWAY_ORVIBO gateway is kept. Once any entry has that model, every later
        // report with that model returns here, including repeat reports for the same UID.
        if (TARGET_NAME.GATEWAY_ORVIBO.equals(newSearchDeviceI.getDeviceModel())) {
            for (DeviceInf dev : deviceList) {
                if (TARGET_NAME.GATEWAY_ORVIBO.equals(dev.getDeviceModel())) {
                    Logger.i(dev.getDeviceName() + " 已经存在跳过");
                    return;
                }
            }
        }
        if (findDevice == null) {//不存在该设备，加进列表，并通知上层
            // The added flag is set before the device becomes visible in the list, so the first
            // snapshot already carries it.
            DeviceUtils.updateIsAdded(newSearchDeviceI);
            deviceList.add(newSearchDeviceI);
            UpdatorManager.notifyNewDevice(newSearchDeviceI);
            needNotify = true;
            Logger.i("发现设备-->" + newSearchDeviceI.getDeviceUID() + " " + newSearchDeviceI.getDeviceName());
            // Posted before the list-change runnable below, so on the handler onNewDeviceDiscover
            // reaches listeners first.
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DiscoverManagerListener listener : listeners) {
                        listener.onNewDeviceDiscover(newSearchDeviceI);
                    }
                }
            });
        } else {

            // The incoming name is the receiver of equals, so it must not be null.
            if (!newSearchDeviceI.getDeviceName().equals(findDevice.getDeviceName())) {
                String name = findDevice.getDeviceName();
                Logger.i("更新设备名称 " + newSearchDeviceI.getDeviceUID() + " " + "" + name + " -->" + newSearchDeviceI.getDeviceName());
                // The stored name changes only when the stored object is a DeviceUpdator, but the
                // device event and the list notification go out either way.
                if (DeviceUpdator.class.isAssignableFrom(findDevice.getClass())) {
                    ((DeviceUpdator) findDevice).updateName(newSearchDeviceI.getDeviceName());
                }
                UpdatorManager.dispatchDeviceEvent(findDevice);
                needNotify = true;
            }

            // Transmit details merge only when both objects are DeviceTransmit. When update
            // reports a change to the stored entry, UpdatorManager is given the incoming object.
            if (DeviceTransmit.class.isAssignableFrom(newSearchDeviceI.getClass())
                    && DeviceTransmit.class.isAssignableFrom(findDevice.getClass())) {
                DeviceTransmit info = (DeviceTransmit) findDevice;
                DeviceTransmit newInfo = (DeviceTransmit) newSearchDeviceI;

                if (info.update(newInfo)) {
                    needNotify = true;
                    Logger.i("更新传输信息 " + newSearchDeviceI.getDeviceUID() + " " + newSearchDeviceI.getDeviceName());
                    UpdatorManager.dispatchTransmit(newInfo);
                }
            }


        }
        if (needNotify) {
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DiscoverManagerListener listener : listeners) {
                        listener.onDiscoverListChange(snapshot());
                    }
                }
            });
            // Logs the count and every UID each time listeners are notified.
            Logger.i("设备列表设备数：" + deviceList.size() + " 具体设备-->");
            for (DeviceInf s : deviceList) {
                Logger.i(s.getDeviceUID());
            }
        }
    }

    private boolean networkOk = false;
    /**
     * Every network event clears the list. Going up on a non-mobile network sets networkOk and
     * searches at once with reset true, skipping the lastSearchTime check; any other event sets
     * networkOk to false.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetwork(boolean isConnect, int nettype) {
            if (isConnect && AndroidUtils.isNonMobileAndOK(context)) {
                networkOk = true;
                clearDevices();
                search2(true);
            } else {
                networkOk = false;
                clearDevices();
            }
        }
    };

}
