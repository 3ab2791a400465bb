/*
 * Shows the personal menu list and a logout action, and adds devices by scanning a QR code. Each
 * menu row maps to an activity class name that is resolved by reflection. The scanner row first
 * needs camera permission, requested with code 106, and the scanner is started for a result with
 * code 1001. That result goes to the passive-scan auth object created in initView, whose listener
 * reports the outcome. A successful auth request sets IConstants.IsRefresh and switches the main
 * activity to tab 0, so DevicesFragment reloads its list on its next resume.
 */
package com.ixralin.obbetia.nankin.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.CaptureActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.adapter.StringIconListAdapter;
import com.ixralin.obbetia.nankin.base.BaseDialog;
import com.ixralin.obbetia.nankin.base.fragment.BaseEasyPermissionsFragment;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.obbetia.API;
import com.obbetia.core.DeviceInf;
import com.obbetia.iot.auth.AuthInfo;
import com.obbetia.iot.auth.AuthUser;
import com.obbetia.iot.auth.PSAuthOperateType;
import com.obbetia.iot.auth.PassiveScanAuthInterface;
import com.obbetia.iot.auth.PassiveScanAuthListener;
import com.obbetia.utils.Logger;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.fragment_personal)
public class PersonalFragment extends BaseEasyPermissionsFragment {
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.list_view)
    ListView listView;
    @ViewInject(R.id.loging_out_text)
    TextView logingOutText;
    AlertDialog alertDialog;

    StringIconListAdapter adapter;
    /**
     * Three parallel rows indexed by menu position. The second row holds the simple class names
     * that the item click resolves under the activity package.
     */
    String array[][] = {{"manage", "manage_qr", "about", "change"},
            {"ManageDeviceActivity", "CaptureActivity", "AboutActivity", "ChangePwdActivity"},
            {"personal_manage", "manage_qr", "personal_about", "personal_change"}};
    PassiveScanAuthInterface mAuth;
    /**
     * Every callback dismisses the progress dialog opened in onActivityResult.
     */
    PassiveScanAuthListener listener = new PassiveScanAuthListener() {
        @Override
        public void onScanCode(String s) {
            cancelProgressDialog();
            Logger.i("onScanCode " + s);
        }

        @Override
        public void onSuccuss(PSAuthOperateType psAuthOperateType, AuthInfo authInfo) {
            cancelProgressDialog();
            if (psAuthOperateType == PSAuthOperateType.Auth_Req) {
                IConstants.IsRefresh = true;
                showMsg("添加成功");
                getMainActivity().setCurrentTab(0);
            }
        }

        @Override
        public void onFail(PSAuthOperateType PSAuthOperateType, int i, String s) {
            cancelProgressDialog();
            // Codes 20008 and 20009 are passed to the main activity's goLoginActivity. Any other
            // code goes to showErrMsg.
            if (i == 20008 || i == 20009) {
                getMainActivity().goLoginActivity("登录已过期,请重新登录");
            } else {
                showErrMsg(context, i, s);
            }
        }

        @Override
        public void onAuthUserList(DeviceInf deviceInf, List<AuthUser> list) {
            cancelProgressDialog();
        }
    };

    @Override
    protected void initView() {
        cancelProgressDialog();
        // Created here so that onActivityResult can hand scan results to it.
        mAuth = API.getPassiveScanAuth(context, listener);
        alertDialog = new AlertDialog(context);
        title_text.setText(R.string.personal);
        adapter = new StringIconListAdapter(context, array);
        listView.setAdapter(adapter);
    }

    @Override
    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String activityName = adapter.getActivity(position);
                // Only the scanner row needs the camera. Without that permission, the request goes
                // through EasyPermissions, and onPermissionsGranted opens the scanner instead.
                if (activityName.equals("CaptureActivity") && !EasyPermissions.hasPermissions(context, android.Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(PersonalFragment.this, "该应用需要获取相机权限!", 106, android.Manifest.permission.CAMERA);
                } else {
                    try {
                        // Other rows start with request code 0. The scanner uses 1001 so that
                        // onActivityResult can recognise its result.
                        int requestCode = 0;
                        if (activityName.equals("CaptureActivity"))
                            requestCode = 1001;
                        // The name must match a class in the activity package. Otherwise the
                        // exception is printed and nothing opens.
                        goActivity(Class.forName("com.ixralin.obbetia.nankin.activity." + activityName), requestCode);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.loging_out_text})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.loging_out_text:
                alertDialog.setContentText("确定退出当前账号吗?");
                alertDialog.setOnDialogCallBackListener(new BaseDialog.DialogCallBackListener<Object>() {
                    @Override
                    public void onPositiveListener(Object object) {
                        getMainActivity().logout();
                    }

                    @Override
                    public void onNegativeListener() {
                    }
                });
                alertDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Only result code 1 with data goes ahead. If requireAuth returns false the code was
            // not accepted, so the dialog closes at once; otherwise the listener closes it.
            if (resultCode == 1 && data != null) {
                String result = data.getStringExtra("result");
                showProgressDialog("正在添加授权设备");
                boolean used = mAuth.requireAuth(result);
                if (!used) {
                    cancelProgressDialog();
                    showMsg("请扫描正确的二维码!");
                }
            }
        }
    }

    private MainActivity getMainActivity() {
        MainActivity activity = (MainActivity) getActivity();
        return activity;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 106)
            goActivity(CaptureActivity.class, 1001);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog. A plain denial does nothing.
        if (requestCode == 106)
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).build().show();
            }
    }
}
