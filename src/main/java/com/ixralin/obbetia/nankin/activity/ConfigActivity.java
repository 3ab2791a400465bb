/*
 * Guides the user through putting an appliance onto the current Wi-Fi network and then binding it
 * to the account. onResume reads the SSID and enables the next button. The next button runs
 * config(), which starts the config manager and a 120-second countdown. When the config manager
 * reports a DeviceTransmitSky, bindMacACode either finishes or posts a bind request to the server,
 * and a success reply starts a 7-second timer that adds curDevice. The discover listener can add
 * the same device earlier, and deviceManagerListener closes the screen once an add result arrives.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.DeviceAdd;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.listener.EditChangedListener;
import com.ixralin.obbetia.nankin.listener.EditFocusChangeListener;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.NetworkUtils;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.persistence.POperateType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_config)
public class ConfigActivity extends BaseActivity {
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.title_text)
    TextView title_text;

    @ViewInject(R.id.network_name_text)
    private TextView network_name_text;

    @ViewInject(R.id.input_password_layout)
    private RelativeLayout input_password_layout;

    @ViewInject(R.id.input_password_edit)
    private EditText input_password_edit;

    @ViewInject(R.id.input_password_delete_layout)
    private RelativeLayout input_password_delete_layout;

    @ViewInject(R.id.input_password_delete_img)
    private ImageView input_password_delete_img;

    @ViewInject(R.id.visible_input_password_img)
    private ImageView visible_input_password_img;

    @ViewInject(R.id.visible_password_layout)
    private RelativeLayout visible_password_layout;

    @ViewInject(R.id.next_btn)
    private Button next_btn;

    @ViewInject(R.id.akeing_configuration_pro)
    private ProgressBar akeing_configuration_pro;

    @ViewInject(R.id.akeing_configuration_text)
    private TextView akeing_configuration_text;

    @ViewInject(R.id.akey_configuration_img)
    private ImageView akey_configuration_img;

    @ViewInject(R.id.akey_configuration_text)
    private TextView akey_configuration_text;

    @ViewInject(R.id.akeing_configuration_layout)
    private LinearLayout akeing_configuration_layout;

    @ViewInject(R.id.akey_configuration_layout)
    private LinearLayout akey_configuration_layout;

    @ViewInject(R.id.config_hint_text)
    private TextView configHintText;

    @ViewInject(R.id.type_text)
    TextView typeText;

    @ViewInject(R.id.config_type_img)
    private ImageView configTypeImg;

    /**
     * Holds the SSID cleaned by showSsid; startConfig passes it on, so showSsid must have run
     * first, which onResume ensures.
     */
    private String ssid = "";
    private String password = "";
    /**
     * True from startConfig until the user cancels, configuration succeeds, or configFail runs;
     * config() uses it to choose between starting and cancelling.
     */
    private boolean isConfig = false;

    /**
     * When non-empty, bindMacACode sends it as "code" instead of the model name.
     */
    String code = "";
    DeviceManagerInterface deviceManagerInterface;
    DeviceModelList.DeviceModel deviceModel;

    @Override
    public void initView() {
        // deviceModel may be null, so each use in this method checks it before reading protocol or
        // model name.
        code = getInActivityStrValue();
        deviceModel = (DeviceModelList.DeviceModel) getInActivitySerValue();
        if (deviceModel != null) {
            if (deviceModel.getProtocol() != null) {
                // The protocol picks the hint and picture; both drum protocols share the rolling
                // set, and an unmatched protocol keeps the layout's defaults.
                if (deviceModel.getProtocol().equals("WashMachineDrumDD")) {
                    configHintText.setText(R.string.config_rolling_hint);
                    configTypeImg.setImageResource(R.drawable.config_washer_rolling);
                } else if (deviceModel.getProtocol().equals("WashMachineDrumCIM")) {
                    configHintText.setText(R.string.config_rolling_hint);
                    configTypeImg.setImageResource(R.drawable.config_washer_rolling);
                } else if (deviceModel.getProtocol().equals("WashMachinePulsator")) {
                    configHintText.setText(R.string.config_pulsator_hint);
                    configTypeImg.setImageResource(R.drawable.config_washer_pulsator);
                } else if (deviceModel.getProtocol().equals("Refrigerator")) {
                    configHintText.setText(R.string.config_refrigerator_hint);
                    if (deviceModel.getModel_name() != null) {
                        // For a model name such as "AB-12" this builds
                        // "config_refrigerator_ab_12", which getResId resolves against R.drawable.
                        String resName = "config_refrigerator_" + deviceModel.getModel_name().toLowerCase().replace("-", "_");
                        configTypeImg.setImageResource(getResId(resName,R.drawable.class));
                    }
                }
            }
        }
        // Falls back to a fixed label when the model name is null or empty.
        if (deviceModel != null && deviceModel.getModel_name() != null && !deviceModel.getModel_name().equals("")) {
            typeText.setText("\u673a\u578b:" + deviceModel.getModel_name());
        } else {
            typeText.setText("\u673a\u578b:\u672a\u77e5");
        }
        title_text.setText(R.string.config);
        deviceManagerInterface = getDeviceManager();
        configManagerInterface = getConfigManager();
        discoverManagerInterface = getDiscoverManager();
        // These three registrations are undone in onDestroy; adding one here without removing it
        // there would leave the listener attached after the screen is gone.
        deviceManagerInterface.addListener(deviceManagerListener);
        configManagerInterface.addListener(configManagerListener);
        discoverManagerInterface.addListener(discoverManagerListener);
    }

    @Override
    public void addEvent() {
        // The filter is set before the watchers, so characters it drops never reach them.
        input_password_edit.setFilters(new InputFilter[]{filter});
        input_password_edit.addTextChangedListener(new EditChangedListener(input_password_edit, input_password_delete_layout));
        input_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(input_password_edit, input_password_delete_layout));
    }

    @Event(value = {R.id.left_layout, R.id.input_password_delete_layout, R.id.visible_password_layout, R.id.next_btn})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.input_password_delete_layout:
                input_password_edit.setText("");
                break;
            case R.id.visible_password_layout:
                // Only this exact flag combination counts as hidden; any other input type falls to
                // the else branch and becomes hidden.
                if (input_password_edit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    input_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    visible_input_password_img.setImageResource(R.drawable.config_eyes_checked);
                } else {
                    input_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    visible_input_password_img.setImageResource(R.drawable.config_eyes_normal);
                }
                // Puts the caret back at the end of the text after the input type switch.
                input_password_edit.setSelection(input_password_edit.getText().length());
                break;
            case R.id.next_btn:
                config();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a network changed in system settings is picked up
        // and the button state refreshed.
        network_name_text.setText(showSsid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops configuration and the bind timer so neither timer callback touches this activity
        // after it is destroyed.
        stopConfig();
        cdtAdd.cancel();
        deviceManagerInterface.removeListener(deviceManagerListener);
        configManagerInterface.removeListener(configManagerListener);
        discoverManagerInterface.removeListener(discoverManagerListener);
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
            // Losing the network during configuration counts as a failure and resets the UI
            // through configFail.
            if (isConfig) {
                configFail();
            }
        }
    }

    /**
     * Reads the current Wi-Fi SSID and enables the next button only when it is usable.
     *
     * @return the text describing the current network
     */
    private String showSsid() {
        ssid = NetworkUtils.getSSID(this);
        // Rejects a null or empty SSID and any SSID containing "unknown", "Unknown", "0x" or "0X",
        // since none of these names a real network.
        if (ssid != null && !ssid.equals("") && !ssid.contains("Unknown") && !ssid.contains("unknown") && !ssid.contains("0x") && !ssid.contains("0X")) {
            // A quoted SSID such as "\"Home\"" becomes Home by dropping the first and last
            // characters.
            String start = ssid.substring(0, 1);
            if ("\"".equals(start)) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            next_btn.setEnabled(true);
            // Full alpha for an enabled button and half alpha (128) for a disabled one make the
            // state visible.
            next_btn.getBackground().setAlpha(255);
            return getString(R.string.config_cur_network) + ssid;
        } else {
            next_btn.setEnabled(false);
            next_btn.getBackground().setAlpha(128);
            return getString(R.string.no_current_network_connection);
        }
    }

    /**
     * Starts the network configuration, or cancels it when it is already running.
     */
    private void config() {
        if (!isConfig) {
            password = input_password_edit.getText().toString().trim();
            // The length check applies only when starting; a trimmed 65-character password shows a
            // message and returns before isConfig changes.
            if (password.length() > 64) {
                showMsg("\u8f93\u5165\u7684\u5bc6\u7801\u8fc7\u957f!");
                return;
            }
        }
        // Runs for both start and cancel, and clears the previous success or failure result first.
        hideSoftInput();
        akey_configuration_img.setImageBitmap(null);
        akey_configuration_text.setText("");
        if (!isConfig) {
            isConfig = true;
            akeing_configuration_layout.setVisibility(View.VISIBLE);
            startConfig();
        } else {
            isConfig = false;
            next_btn.setText(R.string.config_network);
            akeing_configuration_layout.setVisibility(View.INVISIBLE);
            stopConfig();
        }
    }

    ConfigManagerInterface configManagerInterface;

    private void startConfig() {
        // Uses the ssid and password fields, so showSsid and config must have set them before this
        // call.
        configManagerInterface.startConfig(ssid, password, TARGET_TYPE.AIR_CONDITIONER.getName(), TARGET_NAME.AIR_CONDITIONER_OBBETIA.getName());
        // The countdown bounds the attempt to 120 seconds; its onFinish turns a timeout into
        // configFail.
        cdt.start();
    }

    private void stopConfig() {
        // The timer is cancelled before stopping so its onFinish cannot call configFail after a
        // stop.
        cdt.cancel();
        configManagerInterface.stopConfig();
    }

    DiscoverManagerInterface discoverManagerInterface;

    ConfigManagerListener configManagerListener = new ConfigManagerListener() {

        @Override
        public void onConfigError() {

        }

        @Override
        public void onConfigFinished(DeviceInf deviceInf) {
            // The callback is moved to the UI thread because it touches views and fields shared
            // with the timers.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a DeviceTransmitSky result ends configuration; any other result is
                    // ignored, and the countdown keeps running.
                    if (deviceInf instanceof DeviceTransmitSky) {
                        stopConfig();
                        isConfig = false;
                        akeing_configuration_layout.setVisibility(View.INVISIBLE);
                        akey_configuration_img.setImageResource(R.drawable.config_success);
                        akey_configuration_text.setText(R.string.config_success);
                        next_btn.setText(R.string.config_network);
                        // Stored so the discover listener can match later discoveries by device
                        // UID.
                        curDevice = (DeviceTransmitSky) deviceInf;
                        // Tests bit 0 of the auth flag: 3 gives 1 and means bound, 2 gives 0, and
                        // a null flag is treated as unbound.
                        if (curDevice.getAuthFlag() != null && (curDevice.getAuthFlag() & 1) == 1) {
                            // the device is already bound
                            showMsg("\u914d\u7f51\u6210\u529f,\u8be5\u8bbe\u5907\u5df2\u88ab\u7ed1\u5b9a");
                            bindMacACode(curDevice, true);
                        } else {
                            showMsg("\u914d\u7f51\u6210\u529f");
                            bindMacACode(curDevice, false);
                        }
                    }
                }
            });
        }
    };
    /**
     * Adds the configured device once it is discovered with the WAN flag bit set.
     */
    DiscoverManagerListener discoverManagerListener = new DiscoverManagerListener() {

        // Adds the device only when its UID equals curDevice's and bit 0 of its WAN flag is set,
        // e.g. wanFlag 1 adds and 0 is skipped; before configuration succeeds curDevice is null,
        // so nothing is added.
        @Override
        public void onNewDeviceDiscover(final DeviceInf deviceInf) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DeviceTransmitSky device = null;
                    if (deviceInf instanceof DeviceTransmitSky) {
                        if (curDevice != null && deviceInf.getDeviceUID().equals(curDevice.getDeviceUID())) {
                            device = (DeviceTransmitSky) deviceInf;
                        }
                    }
                    if (device != null && device.getWanFlag() != null && (device.getWanFlag() & 1) == 1) {
                        deviceManagerInterface.addDevice(device);
                    }
                }
            });

        }

        @Override
        public void onDiscoverListChange(final ArrayList<DeviceInf> listDevice) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DeviceTransmitSky device = null;
                    // Stops at the first entry whose UID matches curDevice, then applies the same
                    // WAN flag test as onNewDeviceDiscover.
                    for (DeviceInf deviceInf : listDevice) {
                        if (deviceInf instanceof DeviceTransmitSky) {
                            if (curDevice != null && deviceInf.getDeviceUID().equals(curDevice.getDeviceUID())) {
                                device = (DeviceTransmitSky) deviceInf;
                                break;
                            }
                        }
                    }
                    if (device != null && device.getWanFlag() != null && (device.getWanFlag() & 1) == 1) {
                        deviceManagerInterface.addDevice(device);
                    }
                }
            });

        }
    };

    InputFilter filter = new InputFilter() {
        // rejects a space, a backslash or a double quote typed on its own
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Compares the whole inserted text, so a pasted "a b" still passes; returning null
            // keeps the input and returning "" drops it.
            if (!source.toString().equals(" ") && !source.toString().equals("\\") && !source.toString().equals("\"")) {
                return null;
            }
            return "";
        }
    };

    /**
     * Counts down 120 seconds in one-second ticks, giving the button its cancel label with the
     * seconds left.
     */
    CountDownTimer cdt = new CountDownTimer(120 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 119500 ms shows as 119.
            next_btn.setText(getString(R.string.click_cancel) + " " + millisUntilFinished / 1000);
            // 配网期间探测局域网：配好的设备要被发现，配置监听和发现监听才会收到它
            search();
        }

        @Override
        public void onFinish() {
            // Reaching zero without a DeviceTransmitSky result is treated as a failed
            // configuration.
            configFail();
        }
    };

    /**
     * Shared by the timeout and by network loss; it returns the screen to idle and shows the
     * failed image and text.
     */
    private void configFail() {
        stopConfig();
        isConfig = false;
        akeing_configuration_layout.setVisibility(View.INVISIBLE);
        akey_configuration_img.setImageResource(R.drawable.config_failed);
        akey_configuration_text.setText(R.string.config_failed);
        next_btn.setText(R.string.config_network);
    }

    /**
     * Registers the binding of the configured device with the server.
     *
     * @param device  the configured device
     * @param isBound whether the device is already bound
     */
    private void bindMacACode(DeviceTransmitSky device, boolean isBound) {
        // A device that is already bound skips the server request and closes the screen.
        if (isBound) {
            finish();
        } else {
            showProgressDialog("\u6b63\u5728\u7ed1\u5b9a\u8bbe\u5907");
            HashMap<String, Object> params = new HashMap<>();
            // A non-empty code takes priority; otherwise the model name identifies the device
            // type.
            if(code != null && !code.equals("")){
                params.put("code",code);
            }else{
                params.put("modelName", deviceModel.getModel_name());
            }
            params.put("mac", device.getDeviceUID());
            params.put("mobile", getUserName());
            // The reply is parsed into DeviceAdd; only errCode "0" counts as success, and a
            // non-"0" code, a missing code or unparseable JSON all end in a failure message and
            // finish.
            HttpUtil.okHttpPostJsonRequest("http://api.example:8188/obbetia/app/addBindInfo.json", params, new HttpUtil.ResponseCallback() {
                @Override
                public void onSuccess(final String content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XDLog.xdLogD("json:" + content);
                            Gson gson = new Gson();
                            Type deviceAdd = new TypeToken<DeviceAdd>() {
                            }.getType();
                            DeviceAdd deviceAddObj;
                            try {
                                deviceAddObj = gson.fromJson(content, deviceAdd);
                            } catch (JsonParseException e) {
                                deviceAddObj = null;
                            }
                            if (deviceAddObj != null && deviceAddObj.getErrCode() != null) {
                                if (deviceAddObj.getErrCode().equals("0")) {
                                    // The progress dialog stays open; deviceManagerListener closes
                                    // it once the delayed add reports its result.
                                    cdtAdd.start();
                                } else {
                                    cancelProgressDialog();
                                    showMsg("\u7ed1\u5b9a\u5931\u8d25!");
                                    cdtAdd.cancel();
                                    finish();
                                }
                            } else {
                                cancelProgressDialog();
                                showMsg("\u7ed1\u5b9a\u5931\u8d25!");
                                cdtAdd.cancel();
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int errCode, String errMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            cdtAdd.cancel();
                            XDLog.xdLogE("http failure:[" + errCode + "]" + errMessage);
                            showMsg("\u7ed1\u5b9a\u5931\u8d25!");
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Waits 7 seconds after a successful bind request and then adds curDevice;
     * deviceManagerListener cancels it as soon as any operation result arrives, so an add
     * triggered by discovery beats this one.
     */
    CountDownTimer cdtAdd = new CountDownTimer(7000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            deviceManagerInterface.addDevice(curDevice);
        }
    };

    @Override
    public void finish() {
        // Every exit path, including back and failures, goes through here, so the refresh flag and
        // result code 102 are always set before the screen closes.
        IConstants.IsRefresh = true;
        setResult(102);
        super.finish();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {

        @Override
        public void onOperateResult(final POperateType optType, final DeviceInf deviceInf, final boolean isOk, final int errCode) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    XDLog.xdLogE(TAG + " " + String.valueOf(optType));
                    cdtAdd.cancel();
                    cancelProgressDialog();
                    if (isOk) {
                        if (optType == POperateType.Add) {
                            showMsg("\u7ed1\u5b9a\u6210\u529f");
                            finish();
                        }
                    } else {
                        // These two error codes send the user to login instead of finishing; any
                        // other failed Add shows the error and finishes.
                        if (errCode == 20008 || errCode == 20009) {
                            goLoginActivity();
                        } else {
                            if (optType == POperateType.Add) {
                                showErrMsg(errCode, "\u7ed1\u5b9a\u5931\u8d25");
                                finish();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void deviceNameChanged(DeviceInf deviceInf) {

        }

        @Override
        public void deviceListChanged(List<DeviceInf> deviceInfList) {

        }
    };

    /**
     * Null until configuration returns a DeviceTransmitSky; the discover listener and cdtAdd both
     * rely on it being set.
     */
    DeviceTransmitSky curDevice;
}
