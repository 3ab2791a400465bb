/*
 * Keeps one lazily created instance that tracks the DeviceTransmitSky devices reported by the
 * device manager and relays their events as broadcasts limited to this app's package. When the
 * device manager reports a list, each unseen DeviceTransmitSky gets the transmit listener and is
 * stored in the uid-keyed map. Later data, online, name and delete callbacks for devices in that
 * map become intents whose action is the top activity's class name plus a suffix, carrying the uid
 * and any payload. resetListener detaches every listener and empties the map, so the map only
 * refills on the next list change.
 */
package com.ixralin.obbetia.nankin.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixralin.obbetia.nankin.base.LibApplication;
import com.ixralin.obbetia.nankin.entity.BaseModel;
import com.obbetia.API;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取设备相关信息工具类
 */
public class DevicesUtil {

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    static DevicesUtil instance;
    // 设备管理相关变量
    DeviceManagerInterface deviceManager;
    /**
     * Both managers are fetched on the first resetListener call, which the constructor makes, so
     * they are set before any public method runs.
     */
    TransmitManagerInterface transmitManager;
    // 设备列表
    HashMap<String, DeviceTransmitSky> data;
    /**
     * Rebuilt by every getDevices call, so it always holds the latest snapshot returned.
     */
    ArrayList<DeviceTransmitSky> list;
    // 设备事件发送意图
    Intent intent;

    /**
     * Devices only enter the map here; a device missing from a later list is not removed by this
     * listener, only by onDeviceDelete.
     */
    DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void deviceListChanged(List<DeviceInf> list) {
            XDLog.xdLogE("deviceListChanged");
            for (DeviceInf device : list) {
                if (device instanceof DeviceTransmitSky) {
                    // The uid check stops the transmit listener from being added twice when the
                    // same device is reported in repeated lists.
                    if (!data.containsKey(device.getDeviceUID())) {
                        XDLog.xdLogD("uid:" + device.getDeviceUID());
                        // Registering here is what makes this device's data, online, name and
                        // delete callbacks reach transmitManagerListener.
                        transmitManager.addListener(device, transmitManagerListener);
                        data.put(device.getDeviceUID(), (DeviceTransmitSky) device);
                        intent = new Intent();
                        // If the top activity is a.b.MainActivity the action is
                        // "a.b.MainActivity.Device.List.Change", so only a receiver registered for
                        // that activity's action string gets it.
                        intent.setAction(getDisplayClassName() + ".Device.List.Change");
                        intent.setPackage(LibApplication.getAppContext().getPackageName());
                        intent.putExtra("uid", device.getDeviceUID());
                        LibApplication.getAppContext().sendBroadcast(intent);
                    }
                }
            }
        }

        // Name and operation results from the device manager are ignored; name updates are handled
        // by onNameChange below.
        @Override
        public void deviceNameChanged(DeviceInf device) {

        }

        @Override
        public void onOperateResult(POperateType pOperateType, DeviceInf deviceInf, boolean b, int i) {

        }
    };
    TransmitManagerListener transmitManagerListener = new TransmitManagerListener() {

        @Override
        public void onReceiveData(DeviceInf device, byte[] bytes) {
            // Callbacks for devices not in the map are dropped, such as devices already deleted or
            // cleared by resetListener.
            if (device instanceof DeviceTransmitSky && data.containsKey(device.getDeviceUID())) {
                XDLog.xdLogE("onReceiveData");
                XDLog.xdLogD("uid:" + device.getDeviceUID());
                XDLog.xdLogD("data:" + ByteUtil.bytesToHexStrDebug(bytes));
                intent = new Intent();
                intent.setAction(getDisplayClassName() + ".Device.Data.Change");
                intent.setPackage(LibApplication.getAppContext().getPackageName());
                intent.putExtra("uid", device.getDeviceUID());
                // The received bytes are passed on unchanged as the "data" extra.
                intent.putExtra("data", bytes);
                LibApplication.getAppContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onDeviceOnlineChange(DeviceInf device, boolean b) {
            if (device instanceof DeviceTransmitSky && data.containsKey(device.getDeviceUID())) {
                XDLog.xdLogE("onDeviceOnlineChange");
                XDLog.xdLogD("uid:" + device.getDeviceUID());
                XDLog.xdLogD("status:" + b);
                intent = new Intent();
                intent.setAction(getDisplayClassName() + ".Device.Online.Change");
                intent.setPackage(LibApplication.getAppContext().getPackageName());
                intent.putExtra("uid", device.getDeviceUID());
                intent.putExtra("status", b);
                LibApplication.getAppContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onDeviceDelete(DeviceInf device) {
            if (device instanceof DeviceTransmitSky && data.containsKey(device.getDeviceUID())) {
                XDLog.xdLogE("onDeviceDelete");
                XDLog.xdLogD("uid:" + device.getDeviceUID());
                // The listener and map entry are removed before the broadcast, so a receiver
                // calling getDevice with this uid gets null.
                transmitManager.removeListener(device, transmitManagerListener);
                data.remove(device.getDeviceUID());
                intent = new Intent();
                intent.setAction(getDisplayClassName() + ".Device.Delete.Change");
                intent.setPackage(LibApplication.getAppContext().getPackageName());
                intent.putExtra("uid", device.getDeviceUID());
                LibApplication.getAppContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onNameChange(DeviceInf device) {
            if (device instanceof DeviceTransmitSky && data.containsKey(device.getDeviceUID())) {
                XDLog.xdLogE("onNameChange");
                XDLog.xdLogD("uid:" + device.getDeviceUID());
                XDLog.xdLogD("name:" + device.getDeviceName());
                // Replacing the stored object keeps the instance that carries the new name; the
                // broadcast holds only the uid, so receivers read the name through getDevice.
                data.put(device.getDeviceUID(), (DeviceTransmitSky) device);
                intent = new Intent();
                intent.setAction(getDisplayClassName() + ".Device.Name.Change");
                intent.setPackage(LibApplication.getAppContext().getPackageName());
                intent.putExtra("uid", device.getDeviceUID());
                LibApplication.getAppContext().sendBroadcast(intent);
            }
        }
    };

    /**
     * The map must exist before resetListener, which iterates it on later calls.
     */
    private DevicesUtil() {
        data = new HashMap<String, DeviceTransmitSky>();
        resetListener();
    }

    public static DevicesUtil getInstance() {
        if (instance == null) {
            instance = new DevicesUtil();
        }
        return instance;
    }

    /**
     * 重置设备状态通知监听
     */
    public void resetListener() {
        // On repeat calls the listener is removed first so it is not registered twice; on the
        // first call only the manager is fetched.
        if (deviceManager != null) {
            deviceManager.removeListener(deviceManagerListener);
        } else {
            deviceManager = API.getDeviceManager(LibApplication.getAppContext());
        }
        // Each stored device's transmit listener is removed before the map is cleared, so no
        // orphaned registrations remain.
        if (transmitManager != null) {
            for (String uid : data.keySet()) {
                transmitManager.removeListener(data.get(uid), transmitManagerListener);
            }
            data.clear();
        } else {
            transmitManager = API.getTransmitManager(LibApplication.getAppContext());
        }
        deviceManager.addListener(deviceManagerListener);
    }

    /**
     * 获取顶层Activity名字
     */
    private String getDisplayClassName() {
        ActivityManager activityManager = (ActivityManager) LibApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; with none returned the method yields null.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            return cpn.getClassName();
        }
        return null;
    }

    public DeviceTransmitSky getDevice(String uid) {
        return data.get(uid);
    }

    public ArrayList<DeviceTransmitSky> getDevices() {
        // Order follows HashMap iteration, not the order devices were added.
        list = new ArrayList<DeviceTransmitSky>();
        for (String uid : data.keySet()) {
            list.add(data.get(uid));
        }
        return list;
    }

    public boolean isDeviceOnline(String uid) {
        // isOnline returns a Boolean; null is treated as offline.
        Boolean isOnline = transmitManager.isOnline(uid);
        XDLog.xdLogE(uid + " isOnline:" + isOnline);
        return isOnline == null ? false : isOnline;
    }

    public boolean isConnected(String uid) {
        return transmitManager.isConnected(uid);
    }

    /**
     * The parameter named data is the payload, not the device map; exceptions from the transmit
     * manager reach the caller.
     */
    public void sendData(DeviceInf device, byte[] data) throws Exception {
        XDLog.xdLogE("发送:" +BaseModel.hexString(data));
        transmitManager.sendData(device, data);
    }

    /**
     * The map is not touched here; the entry is dropped when onDeviceDelete arrives for this
     * device.
     */
    public void deleteDevice(DeviceInf mDevice) {
        deviceManager.deleteDevice(mDevice);
    }
}
