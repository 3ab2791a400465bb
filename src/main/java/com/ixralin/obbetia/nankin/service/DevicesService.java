/*
 * Bound service that keeps a map of DeviceTransmitSky devices reported by the device manager from
 * API and rebroadcasts their events inside the app. onCreate registers a device-list listener.
 * Each newly seen device gets a transmit listener and is stored by UID; later data, online, delete
 * and name events for stored devices become broadcasts. Clients bind, obtain the instance through
 * DevicesBinder, then query devices, check status or send data. onDestroy removes every listener
 * the service added.
 */
package com.ixralin.obbetia.nankin.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixralin.obbetia.nankin.entity.BaseModel;
import com.ixralin.obbetia.nankin.util.ByteUtil;
import com.ixralin.obbetia.nankin.util.XDLog;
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

public class DevicesService extends Service{

    DeviceManagerInterface deviceManager;
    TransmitManagerInterface transmitManager;
    /**
     * One Intent is reused for every broadcast; onCreate restricts it to this app's package.
     */
    Intent intent = new Intent();
    /**
     * Devices keyed by UID; a UID is added together with its transmit listener and removed
     * together with it.
     */
    HashMap<String,DeviceTransmitSky> data = new HashMap<>();
    /**
     * Rebuilt from data on each getDevices call.
     */
    ArrayList<DeviceTransmitSky> list;
    DevicesBinder mBinder = new DevicesBinder();

    DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void deviceListChanged(List<DeviceInf> list) {
            XDLog.xdLogE("deviceListChanged");
            // Only UIDs not yet in data are registered, so repeated list callbacks add no
            // duplicate transmit listeners or broadcasts. Devices missing from a later list are
            // not removed here; removal happens only in onDeviceDelete.
            for (DeviceInf device : list) {
                if(device instanceof DeviceTransmitSky){
                    if(!data.containsKey(device.getDeviceUID())){
                        XDLog.xdLogD("uid:"+device.getDeviceUID());
                        transmitManager.addListener(device,transmitManagerListener);
                        data.put(device.getDeviceUID(), (DeviceTransmitSky) device);
                        // The action is the top activity's class name plus a fixed suffix, for
                        // example com.example.MainActivity.Device.List.Change, so a receiver must
                        // register for that exact string.
                        intent.setAction(getDisplayClassName() + ".Device.List.Change");
                        intent.putExtra("uid",device.getDeviceUID());
                        sendBroadcast(intent);
                    }
                }
            }
        }

        @Override
        public void onOperateResult(POperateType pOperateType, DeviceInf deviceInf, boolean b, int i) {
        }

        @Override
        public void deviceNameChanged(DeviceInf deviceInf) {
        }
    };

    TransmitManagerListener transmitManagerListener = new TransmitManagerListener() {
        @Override
        public void onReceiveData(DeviceInf deviceInf, byte[] bytes) {
            // Events from devices not stored in data are ignored. The raw bytes travel unchanged
            // in the data extra for receivers to parse.
            if (deviceInf instanceof DeviceTransmitSky && data.containsKey(deviceInf.getDeviceUID())) {
                XDLog.xdLogE("onReceiveData");
                XDLog.xdLogD("uid:" + deviceInf.getDeviceUID());
                XDLog.xdLogD("data:" + ByteUtil.bytesToHexStrDebug(bytes));
                intent.setAction(getDisplayClassName() + ".Device.Data.Change");
                intent.putExtra("uid", deviceInf.getDeviceUID());
                intent.putExtra("data", bytes);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onDeviceOnlineChange(DeviceInf deviceInf, boolean status) {
            if (deviceInf instanceof DeviceTransmitSky && data.containsKey(deviceInf.getDeviceUID())) {
                XDLog.xdLogE("onDeviceOnlineChange");
                XDLog.xdLogD("uid:" + deviceInf.getDeviceUID());
                XDLog.xdLogD("status:" + status);
                intent.setAction(getDisplayClassName() + ".Device.Online.Change");
                intent.putExtra("uid", deviceInf.getDeviceUID());
                intent.putExtra("status", status);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onDeviceDelete(DeviceInf deviceInf) {
            if (deviceInf instanceof DeviceTransmitSky && data.containsKey(deviceInf.getDeviceUID())) {
                XDLog.xdLogE("onDeviceDelete");
                XDLog.xdLogD("uid:" + deviceInf.getDeviceUID());
                // The listener and the map entry are removed before broadcasting, so a receiver
                // that calls getDevices no longer sees the device.
                transmitManager.removeListener(deviceInf, transmitManagerListener);
                data.remove(deviceInf.getDeviceUID());
                intent.setAction(getDisplayClassName() + ".Device.Delete.Change");
                intent.putExtra("uid", deviceInf.getDeviceUID());
                sendBroadcast(intent);
            }
        }

        @Override
        public void onNameChange(DeviceInf deviceInf) {
            if (deviceInf instanceof DeviceTransmitSky && data.containsKey(deviceInf.getDeviceUID())) {
                XDLog.xdLogE("onNameChange");
                XDLog.xdLogD("uid:" + deviceInf.getDeviceUID());
                XDLog.xdLogD("name:" + deviceInf.getDeviceName());
                // Replaces the stored object with the one carrying the new name, so getDevice
                // returns the updated name.
                data.put(deviceInf.getDeviceUID(),(DeviceTransmitSky) deviceInf);
                intent.setAction(getDisplayClassName() + ".Device.Name.Change");
                intent.putExtra("uid", deviceInf.getDeviceUID());
                sendBroadcast(intent);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting the package limits every broadcast from this Intent to receivers in this app.
        intent.setPackage(getPackageName());
        deviceManager = API.getDeviceManager(this);
        transmitManager = API.getTransmitManager(this);
        // Only the device-manager listener is added here; transmit listeners are added per device
        // as deviceListChanged reports them.
        deviceManager.addListener(deviceManagerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceManager.removeListener(deviceManagerListener);
        // Removes a transmit listener for each device still in data, matching the registrations
        // made in deviceListChanged.
        for (String id : data.keySet()) {
            transmitManager.removeListener(data.get(id),transmitManagerListener);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DevicesBinder extends Binder{
        public DevicesService getService(){
            return DevicesService.this;
        }

    }

    /**
     * Callback type for clients to report whether binding succeeded and to pass the service; this
     * class never calls it.
     */
    public interface OnServiceConnectListener{
        void onServiceConnectListener(boolean isServiceOK, DevicesService service);
    }


    /**
     * Returns the class name of the top activity in the most recent task, or null when no task
     * info is returned.
     */
    private String getDisplayClassName() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        String className = null;
        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
            className = runningTaskInfoList.get(0).topActivity.getClassName();
        }
        return className;
    }

    public DeviceTransmitSky getDevice(String uid) {
        return data.get(uid);
    }

    /**
     * Each call returns a new list holding the current map values, in HashMap iteration order,
     * which is unspecified; changing the list leaves data untouched.
     */
    public ArrayList<DeviceTransmitSky> getDevices() {
        list = new ArrayList<>();
        for (String uid : data.keySet()) {
            list.add(data.get(uid));
        }
        return list;
    }

    public boolean isDeviceOnline(String uid){
        Boolean isOnline = transmitManager.isOnline(uid);
        XDLog.xdLogE(uid+" isOnline:"+isOnline);
        // isOnline yields a Boolean, and a null result is reported as offline.
        return isOnline == null ? false : isOnline;
    }

    public boolean isConnected(String uid) {
        return transmitManager.isConnected(uid);
    }

    /**
     * Logs the outgoing bytes as hex and passes them unchanged to the transmit manager; any
     * exception it throws reaches the caller.
     */
    public void sendData(DeviceInf device, byte[] datas) throws Exception {
        XDLog.xdLogE("发送:"+BaseModel.hexString(datas));
        transmitManager.sendData(device,datas);
    }

    /**
     * Only asks the device manager to delete the device; data is not changed here, and entries are
     * removed in onDeviceDelete.
     */
    public void deleteDevice(DeviceInf deviceInf) {
        deviceManager.deleteDevice(deviceInf);
    }
}
