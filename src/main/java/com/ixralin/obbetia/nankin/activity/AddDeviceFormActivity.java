/*
 * Offers three ways to start adding a device: scanning the body code with the camera, typing it on
 * an input screen, or choosing from a device list. Every child screen is opened through goActivity
 * with RequestCode, and onActivityResult sorts the answer by result code. Result 1 brings scanned
 * text that queryModels looks up on the server, 102 is passed on to this screen's own caller, and
 * 103 brings a model the input screen has already looked up. A found model leads to ConfigActivity
 * with the code and the model. Camera access is requested through EasyPermissions under request
 * code 106, and its grant and deny callbacks complete that path.
 */
package com.ixralin.obbetia.nankin.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseEasyPermissionsActivity;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加设备的扫条形码等方式
 *
 */
@ContentView(R.layout.activity_add_device_from)
public class AddDeviceFormActivity extends BaseEasyPermissionsActivity{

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
    @ViewInject(R.id.scan_layout)
    LinearLayout scanLayout;
    @ViewInject(R.id.scan_img)
    ImageView scanImg;
    @ViewInject(R.id.scan_text)
    TextView scanText;
    @ViewInject(R.id.input_layout)
    LinearLayout inputLayout;
    @ViewInject(R.id.input_img)
    ImageView inputImg;
    @ViewInject(R.id.input_text)
    TextView inputText;
    @ViewInject(R.id.warning_layout)
    LinearLayout warningLayout;
    @ViewInject(R.id.warning_img)
    ImageView warningImg;
    @ViewInject(R.id.warning_text)
    TextView warningText;

    /**
     * Request code shared by every screen started here, ConfigActivity included; onActivityResult
     * ignores results that carry any other code.
     */
    int RequestCode = 1001;

    @Override
    public void initView() {
        title_text.setText(R.string.add_device);
    }

    @Override
    public void addEvent() {

    }

    /**
     * xUtils binds this private handler to the four areas named in the annotation; an id not in
     * that list never reaches the switch.
     */
    @Event(value = {R.id.left_layout,R.id.scan_layout,R.id.input_layout,R.id.warning_layout},type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            // The scanner opens only once the camera permission is held; otherwise the request
            // below is made, and onPermissionsGranted opens the scanner when it is granted.
            case R.id.scan_layout:
                //动态权限请求
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    goActivity(CaptureActivity.class,RequestCode);
                }else{
                    // Request code 106 must match the checks in onPermissionsGranted and
                    // onPermissionsDenied, where the answer to this request arrives.
                    EasyPermissions.requestPermissions(this, "该应用需要获取相机权限!",
                            106, Manifest.permission.CAMERA);
                }
                break;
            case R.id.input_layout:
                goActivity(AddDeviceFormInputActivity.class,RequestCode);
                break;
            case R.id.warning_layout:
                goActivity(SelectedDeviceActivity.class,RequestCode);
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected){
            showMsg(R.string.check_network);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are handled only by the superclass call above.
        if (requestCode == RequestCode) {
            switch (resultCode) {
                // Result 1 carries the scanned text in the "result" extra; when no Intent comes
                // back, the result is dropped with no message.
                case 1:
                    if (data != null){
                        String code = data.getStringExtra("result");
                        XDLog.xdLogD("result:"+code);
                        queryModels(code);
                    }
                    break;
                // Result 102 is handed up unchanged to this screen's caller and this screen
                // closes, so the stack unwinds one more level.
                case 102:
                    setResult(102);
                    finish();
                    break;
                case 103: //手动输入查询出的型号
                    // Result 103 is what AddDeviceFormInputActivity sets after its own lookup, so
                    // its "code" and "data" extras go straight to ConfigActivity without a second
                    // query.
                    goActivity(ConfigActivity.class,data.getStringExtra("code"),(DeviceModelList.DeviceModel) data.getSerializableExtra("data"),RequestCode);
                    break;
            }
        }
    }

    /**
     * 通过sn码获取设备型号
     */
    private void queryModels(final String code) {
        // The dialog stays up until one of the two callbacks below cancels it.
        showProgressDialog("正在查询设备类型");
        HashMap<String,String> params = new HashMap<>();
        params.put("code",code);
        HttpUtil.okHttpGetRequest("http://models.example:8188/app/getModelByCode.json", params, new HttpUtil.ResponseCallback() {

            @Override
            public void onSuccess(final String content) {
                // Each callback passes its work to runOnUiThread before it touches the dialog or
                // starts a screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogD("json:"+content);
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<DeviceModelList>(){}.getType();
                        DeviceModelList deviceModelList = null;
                        try {
                            // A parse error is logged and leaves deviceModelList null, which then
                            // takes the same path as an empty answer.
                            deviceModelList = gson.fromJson(content,type);
                        } catch (JsonParseException e) {
                            XDLog.xdLogE("json parse failure:" + e.getMessage());
                        }
                        // Only the first model is used. An answer listing two models opens
                        // ConfigActivity with the first one, while null data, an empty list or
                        // unparsable JSON shows the error message instead.
                        if (deviceModelList != null && deviceModelList.getData() != null && deviceModelList.getData().size() > 0){
                            //获得设备型号之后跳配网界面
                            goActivity(ConfigActivity.class,code,(Serializable) deviceModelList.getData().get(0),RequestCode);
                        }else {
                            showMsg("请扫描正确的机身码!");
                        }

                    }
                });

            }

            @Override
            public void onFailure(final int errCode, final String errMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        // A failed request is only logged; the dialog closes and the user sees no
                        // message.
                        XDLog.xdLogE("http failure:[" + errCode + "]" + errMessage);
                    }
                });

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting the camera request opens the scanner, just as if the permission had already
        // been held.
        if (requestCode == 106) {
            goActivity(CaptureActivity.class,RequestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial of the camera request brings up the settings dialog; a plain
        // denial leaves the screen as it is.
        if (requestCode == 106 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //用户选择了不再询问相机权限时，弹出引导去设置页开启权限的对话框
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
