package com.ixralin.obbetia.nankin.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.obbetia.core.DeviceTransmitSky;

/**
 * Base for single-device screens. Only one command is tracked at a time, and a missing reply is
 * reported only for control commands.
 */
public abstract class LibNewActivity extends BaseActivity {
    protected DeviceTransmitSky device;
    // 是否正在执行读或者写请求
    protected Boolean isExecing = false;
    // 设置超时
    protected long timeOut = 2000;
    // 启动新的指令的时候，之前的指令被取消
    protected int funId = 0;
    // 超时计时器
    CountDownTimer oneTimer = new CountDownTimer(timeOut * 2, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        // Control commands (funId -2, or a screen's own command id) dismiss the dialog, show the
        // timeout message and call onDeviceDataChange(true, null) with funId still naming the
        // command, so the screen can revert it. Queries (funId -1) just clear isExecing.
        public void onFinish() {
            isExecing = false;
            if (funId != -1) {
                cancelProgressDialog();
                showMsg("请求超时！");
                onDeviceDataChange(true, null);
            }
        }
    };

    @Override
    public void initView() {
        // 当前页面唯一的设备
        try {
            // If the lookup fails, device stays null, and sendCmd then does nothing.
            device = getDevicesService().getDevice(getInActivityStrValue());
        } catch (Exception e) {
            e.printStackTrace();
            device = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 动态注册广播
        registerDeviceReceiver(ClassName, broadcastReceiver);
    }

    @Override
    public void showProgressDialog(CharSequence message, boolean cancel) {
        super.showProgressDialog(message, cancel);
        // isExecing is set once a dialog is requested. A reply or the timer finishing clears it.
        synchronized (this) {
            if (isExecing) {
                return;
            }
            isExecing = true;
        }
    }

    // 接收设备的广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceUid = intent.getStringExtra("uid");
            // Broadcasts for any other device uid are ignored.
            if (device != null && deviceUid.equals(device.getDeviceUID())) {
                // 接收返回数据
                if (action.equals(ClassName + ".Device.Data.Change")) {
                    // The timer and state are cleared before the callback, so the subclass may
                    // send the next command from inside onDeviceDataChange.
                    byte[] data = intent.getByteArrayExtra("data");
                    cancelProgressDialog();
                    oneTimer.cancel();
                    isExecing = false;
                    funId = 0;
                    onDeviceDataChange(false, data);
                }
                // 在线状态
                else if (action.equals(ClassName + ".Device.Online.Change")) {
                    boolean isOnline = intent.getBooleanExtra("status", false);
                    onDeviceOnlineChange(isOnline);
                }
                // 设备删除
                else if (action.equals(ClassName + ".Device.Delete.Change")) {
                    // Tells the device list to reload when it is shown again.
                    IConstants.IsRefresh = true;
                    showMsg("设备已被删除");
                    finish();
                }
                // 设备名称修改
                else if (action.equals(ClassName + ".Device.Name.Change")) {
                    IConstants.IsRefresh = true;
                    onDeviceNameChange();
                }
            }
        }
    };
    /*********【若需要】修改部分***********/
    // 接收到数据后的处理回调
    protected abstract void onDeviceDataChange(boolean isTimeOut, byte[] data);

    // 修改了设备名称后的回调
    protected abstract void onDeviceNameChange();

    // 设备上线下线
    protected abstract void onDeviceOnlineChange(boolean isOnline);

    /*********回调部分***************************/

    /**
     * 发送控制请求
     *
     * @param data
     */
    protected void sendControlData(byte[] data) {
        sendControlData(data, null);
    }


    /**
     * 发送控制命令
     *
     * @param data
     * @param remindText
     */
    protected void sendControlData(byte[] data, String remindText) {
        sendCmd(data, -2, remindText);
    }

    /**
     * 发送查询请求
     *
     * @param data
     */
    protected void sendQueryData(byte[] data) {
        sendQueryData(data, null);
    }

    /**
     * 发送查询请求
     *
     * @param data
     */
    protected void sendQueryData(byte[] data, String remindText) {
        sendCmd(data, -1, remindText);
    }

    protected void sendCmd(byte[] data, int funId) {
        sendCmd(data, funId, null);
    }

    /**
     * Order matters. The old timer is cancelled before funId is replaced, so a pending timeout
     * cannot fire against the new command. funId -1 marks a query; -2 or a screen's own id a
     * control command.
     */
    protected void sendCmd(byte[] data, int funId, String remindText) {
        // 无网络的情况检查
        if (!IConstants.isNetWorkConnected) {
            showMsg(R.string.check_network);
            return;
        }
        if (device == null) return;
        if (data == null) return;
        // 命令发送前重置
        oneTimer.cancel();
        this.funId = funId;
        // 显示等待框
        showProgressDialog(remindText);
        // 发送命令
        sendData(device, data);
        // 开始计时
        oneTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled on stop, so a timeout cannot toast or call back on a hidden screen.
        oneTimer.cancel();
        // 反注册
        unregisterDeviceReceiver(broadcastReceiver);
    }
}
