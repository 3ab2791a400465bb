/*
 * Lists the bound devices, each row with a swipe menu to share, rename or delete, plus entries to
 * the two authorization screens. refresh rebuilds the list from the ISmart service; it runs at
 * start, when a name or online state changes, and from the device manager listener. Sharing asks
 * the passive-scan auth object for a code and opens the share screen from its callback. Renaming
 * sends a control command through the base class, and deleting goes to the devices service.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.BindDeviceAdapter;
import com.ixralin.obbetia.nankin.base.BaseDialog;
import com.ixralin.obbetia.nankin.base.LibNewActivity;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.ixralin.obbetia.nankin.dialog.InputDialog;
import com.ixralin.obbetia.nankin.entity.BaseModel;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.obbetia.API;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.core.DeviceInf;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.iot.auth.AuthInfo;
import com.obbetia.iot.auth.AuthUser;
import com.obbetia.iot.auth.PSAuthOperateType;
import com.obbetia.iot.auth.PassiveScanAuthInterface;
import com.obbetia.iot.auth.PassiveScanAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备管理：已绑定的设备（在线状态经 SmartService 的 ISmart 查询），左滑菜单授权（显示分享二维码）、
 * 修改名称（发给设备的 Wi-Fi 模组）、删除；下面是授权设备管理、被授权的设备两个列表。
 * 修改名称时 device 是被改名的设备，模组的回复和改名通知经 LibNewActivity 回到这里。
 */
@ContentView(R.layout.activity_manage_device)
public class ManageDeviceActivity extends LibNewActivity {
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.list_view)
    ListView listView;
    @ViewInject(R.id.authorize_devices_layout)
    LinearLayout authorizeDevicesLayout;
    @ViewInject(R.id.authorized_devices_layout)
    LinearLayout authorizedDevicesLayout;

    ISmart mISmart;
    /**
     * Replaced by a new list on each refresh and handed to the adapter through notify.
     */
    ArrayList<Device> list;
    BindDeviceAdapter adapter;
    InputDialog inputDialog;
    AlertDialog alertDialog;
    PassiveScanAuthInterface mAuth;
    /**
     * The device whose share mark was asked for; ShareDeviceActivity gets it with the mark.
     */
    String shareUid;

    @Override
    public void initView() {
        super.initView();
        title_text.setText(R.string.manage);
        mISmart = getLibApplication().getISmart();
        // authListener is a field initializer, so it is already set when initView runs.
        mAuth = API.getPassiveScanAuth(this, authListener);
        inputDialog = new InputDialog(this);
        alertDialog = new AlertDialog(this);
        list = new ArrayList<>();
        adapter = new BindDeviceAdapter(this, mISmart, list);
        listView.setAdapter(adapter);
        // Registered here and removed in onDestroy; its callback runs refresh.
        getDeviceManager().addListener(deviceManagerListener);
        refresh();
    }

    @Override
    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row only closes an open swipe menu; it opens nothing.
                if (adapter.isOpen()) {
                    adapter.closeMenu();
                }
            }
        });
        // The menu tags of item_bind_device: 1 授权, 2 修改, 3 删除.
        adapter.setOnRightMenuListener(new BindDeviceAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int viewId, int position) {
                Device item = adapter.getItem(position);
                if (viewId == 1) {
                    share(item);
                } else if (viewId == 2) {
                    rename(item);
                } else if (viewId == 3) {
                    delete(item);
                }
            }
        });
    }

    /**
     * xUtils routes clicks on the three ids here; the two authorization screens open without
     * asking for a result.
     */
    @Event(value = {R.id.left_layout, R.id.authorize_devices_layout, R.id.authorized_devices_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.authorize_devices_layout:
                goActivity(AuthorizeDevicesActivity.class);
                break;
            case R.id.authorized_devices_layout:
                goActivity(AuthorizedDevicesActivity.class);
                break;
        }
    }

    /**
     * The devices as the service lists them. Without the service (not bound yet) the list is
     * empty.
     */
    private void refresh() {
        list = new ArrayList<>();
        try {
            // A failed remote call also lands in the catch and leaves the list empty.
            List<Device> devices = mISmart.getDevicesList();
            if (devices != null) {
                list.addAll(devices);
            }
        } catch (Exception e) {
            XDLog.xdLogE("device list:" + e);
        }
        adapter.notify(list);
    }

    /**
     * 授权：向服务器要这台设备的分享码，拿到后显示它的二维码
     */
    private void share(Device item) {
        // Kept in a field because onScanCode receives only the code, not the device.
        shareUid = item.getDeviceUID();
        showProgressDialog("正在获取分享码");
        // When the request can't be sent, the progress dialog closes at once; otherwise one of the
        // listener callbacks closes it.
        if (!mAuth.requireShare(shareUid)) {
            cancelProgressDialog();
            showMsg("请稍后再试");
        }
    }

    private void rename(final Device item) {
        inputDialog.setTitleText(R.string.modify_device_name);
        // A null name starts the dialog with an empty field.
        inputDialog.setEditText(item.getDeviceName() == null ? "" : item.getDeviceName());
        inputDialog.setOnDialogCallBackListener(new BaseDialog.DialogCallBackListener<String>() {
            @Override
            public void onPositiveListener(String name) {
                // An empty name keeps the old name and only shows a hint.
                if (name.equals("")) {
                    showMsg("请输入设备名称");
                    return;
                }
                // The base class sends to device, so it must be set to the chosen device before
                // sendControlData.
                device = getDevicesService().getDevice(item.getDeviceUID());
                // The name goes as bytes in the platform default charset, which is UTF-8 on
                // Android.
                sendControlData(BaseModel.modifyName(name.getBytes()), "正在修改设备名称");
            }

            @Override
            public void onNegativeListener() {
            }
        });
        inputDialog.show();
    }

    private void delete(final Device item) {
        alertDialog.setContentText("确定删除该设备吗?");
        alertDialog.setOnDialogCallBackListener(new BaseDialog.DialogCallBackListener<Object>() {
            @Override
            public void onPositiveListener(Object object) {
                // This screen stays open when the device goes; only single-device screens close.
                device = null;
                showProgressDialog("正在删除设备");
                // No refresh happens here; the list is rebuilt when the device manager listener
                // runs its Runnable.
                getDevicesService().deleteDevice(item.getDeviceBase());
            }

            @Override
            public void onNegativeListener() {
            }
        });
        alertDialog.show();
    }

    /**
     * Built by the base class's deleteListener around a Runnable that rebuilds the list.
     */
    DeviceManagerListener deviceManagerListener = deleteListener(new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    });

    PassiveScanAuthListener authListener = new PassiveScanAuthListener() {
        @Override
        public void onScanCode(String code) {
            cancelProgressDialog();
            // The share screen receives the device UID and the code as a two-string array, in that
            // order.
            goActivity(ShareDeviceActivity.class, new String[]{shareUid, code});
        }

        @Override
        public void onSuccuss(PSAuthOperateType type, AuthInfo info) {
            cancelProgressDialog();
        }

        @Override
        public void onFail(PSAuthOperateType type, int errorCode, String msg) {
            cancelProgressDialog();
            // Error codes 20008 and 20009 send the user to the login screen instead of showing a
            // message.
            if (errorCode == 20008 || errorCode == 20009) {
                goLoginActivity();
            } else {
                showErrMsg(errorCode, msg);
            }
        }

        @Override
        public void onAuthUserList(DeviceInf device, List<AuthUser> list) {
            // Sharing waits only for onScanCode; the other callbacks just close the dialog.
            cancelProgressDialog();
        }
    };

    @Override
    protected void onDeviceDataChange(boolean isTimeOut, byte[] data) {
        // The module's answer to a rename comes back as a name change (onDeviceNameChange).
    }

    @Override
    protected void onDeviceNameChange() {
        showMsg("修改成功");
        // Reloads the list so the new name shows.
        refresh();
    }

    @Override
    protected void onDeviceOnlineChange(boolean isOnline) {
        // Reloads the list so each row's online state is read again.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops refresh calls after the screen is gone.
        getDeviceManager().removeListener(deviceManagerListener);
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }
}
