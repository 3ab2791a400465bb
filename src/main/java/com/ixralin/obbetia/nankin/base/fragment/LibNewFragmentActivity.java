package com.ixralin.obbetia.nankin.base.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixralin.obbetia.nankin.activity.LoginActivity;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.util.DevicesUtil;
import com.obbetia.core.DeviceTransmitSky;

import java.util.List;

/**
 * Base of the home screen, the counterpart of LibNewActivity for fragment screens: the device
 * service, the class name DevicesUtil puts in the device broadcasts while this screen is on top,
 * sending to a device, and the way back to the login screen.
 */
public abstract class LibNewFragmentActivity extends BaseFragmentActivity {

    public DevicesUtil getDevicesService() {
        return getLibApplication().getDevicesService();
    }

    /**
     * The prefix of the device broadcasts (".Device.*.Change") meant for this screen.
     */
    public String getMClassName() {
        return ClassName;
    }

    public void send(DeviceTransmitSky device, byte[] data) {
        if (device == null || data == null) {
            return;
        }
        try {
            getDevicesService().sendData(device, data);
        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
    }

    /**
     * 返回登录界面 with the given message, unless the app is in the background.
     */
    public void goLoginActivity(String msg) {
        if (isApplicationBroughtToBackground()) {
            return;
        }
        IConstants.IsLoginExpired = true;
        showMsg(msg);
        BaseActivity.gobackToActivity(mContext, LoginActivity.class);
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return !topActivity.getPackageName().equals(getPackageName());
        }
        return false;
    }
}
