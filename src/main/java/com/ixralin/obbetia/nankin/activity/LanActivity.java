/*
 * Lists the devices found on the local network and binds a chosen one to the signed-in user.
 * initView seeds the shared list from getSearchDeviceList, attaches the adapter, registers the
 * device and discovery listeners and starts a search. Discovery callbacks then replace or extend
 * that list on the UI thread. Tapping an unbound device starts a chain: queryModel looks up the
 * model by MAC, bindMac posts the binding to the server, and the device manager's addDevice result
 * reaches deviceManagerListener, which flags a refresh, sets result 102 and closes the screen. An
 * 8-second heartbeat timer ends the search dialog when no full list arrives.
 */
package com.ixralin.obbetia.nankin.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.LanAdapter;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.DeviceAdd;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.obbetia.core.AuthFlag;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.persistence.POperateType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 本地局域网设备发现页面
 */
@ContentView(R.layout.activity_lan)
public class LanActivity extends BaseActivity {

    @ViewInject(R.id.list_view)
    ListView listView;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.title_text)
    TextView title_text;

    /**
     * Shared device list that the adapter is built on; the discovery callbacks change it only
     * inside runOnUiThread, and isNormal scans it for duplicates.
     */
    ArrayList<DeviceTransmitSky> list = new ArrayList<>();
    LanAdapter adapter;

    @Override
    public void initView() {
        title_text.setText(R.string.lan);
        right_text.setBackgroundResource(R.drawable.device_refresh);

        // Replaces the initial empty list, so the adapter starts with whatever getSearchDeviceList
        // returns before the new search reports back.
        list = getSearchDeviceList();
        adapter = new LanAdapter(this,list);
        listView.setAdapter(adapter);
        //搜索新设备监听
        getDeviceManager().addListener(deviceManagerListener);
        getDiscoverManager().addListener(discoverManagerListener);
        // This first search runs without the progress dialog or heartbeat timer, unlike the
        // refresh button path through search(String).
        search();
    }

    @Override
    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in order: a device already added for this user is rejected first,
                // then one that another user has bound, and only otherwise does the model lookup
                // start under a progress dialog that the later steps cancel.
                DeviceTransmitSky device = adapter.getItem(position);
                if (device.isAdded()) {//设备已绑定状态
                    showMsg("该设备已被绑定");
                } else {
                    // The device's auth flag, read through AuthFlag, decides whether another user
                    // already holds the binding.
                    if (AuthFlag.as(device.getAuthFlag()).isBind()) {
                        showMsg("该设备已被其他用户绑定");
                    } else {
                        showProgressDialog("正在绑定设备");
                        queryModel(device);
                    }
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.left_layout, R.id.right_text})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_text://搜索新设备
                search("正在搜索设备");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from touching the dialog or showing a message after
        // the activity is gone; cancelling a timer that never started does nothing.
        heartbeat.cancel();
        //移除设备管理监听回调
        getDeviceManager().removeListener(deviceManagerListener);
        //移除搜索新设备监听回调
        getDiscoverManager().removeListener(discoverManagerListener);
    }

    @Override
    public void isNetWorkConnected(boolean b) {
        if (!b) {
            showMsg(R.string.check_network);
        }
    }

    //搜索新设备带加载对话框
    public void search(String msg) {
        showProgressDialog(msg);
        search();
        // The timer starts after the search request; if no full list arrives within 8 s, onFinish
        // closes the dialog and reports that nothing was found.
        heartbeat.start();
    }

    /**
     * 设备绑定操作监听回调
     */
    DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void onOperateResult(final POperateType pOperateType, DeviceInf deviceInf, final boolean b, final int errCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    if (b) {
                        if (pOperateType == POperateType.Add) {
                            showMsg("绑定成功");
                            IConstants.IsRefresh = true;
                            setResult(102);
                            LanActivity.this.finish();
                        }
                    } else {
                        if (errCode == 20008 || errCode == 20009) {
                            goLoginActivity();
                            return;
                        }
                        if (pOperateType == POperateType.Add) {
                            showErrMsg(errCode, "绑定失败");
                        }
                    }
                }
            });

        }

        // Device list and name changes are ignored on this screen.
        @Override
        public void deviceListChanged(List<DeviceInf> list) {
        }

        @Override
        public void deviceNameChanged(DeviceInf deviceInf) {
        }
    };

    /**
     * 搜索设备回调
     */
    DiscoverManagerListener discoverManagerListener = new DiscoverManagerListener() {

        @Override
        public void onDiscoverListChange(final ArrayList<DeviceInf> arrayList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    heartbeat.cancel();
                    list.clear();
                    for (DeviceInf device:arrayList){
                        if (device instanceof DeviceTransmitSky){
                            list.add((DeviceTransmitSky) device);
                        }
                    }
                    adapter.notify(list);

                }
            });
        }

        @Override
        public void onNewDeviceDiscover(final DeviceInf deviceInf) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceInf instanceof DeviceTransmitSky && isNormal(deviceInf.getDeviceUID())){
                        list.add((DeviceTransmitSky) deviceInf);
                        adapter.notify(list);
                    }
                }
            });

        }
    };

    /**
     * Linear scan that returns false on the first device whose UID equals the new one; an empty
     * list returns true.
     */
    private boolean isNormal(String newMac){
        for (DeviceTransmitSky device:list){
            if (device.getDeviceUID().equals(newMac)){
                return false;
            }
        }
        return true;
    }

    /**
     * Runs for 8000 ms with 1000 ms ticks that do nothing; only onFinish acts.
     */
    CountDownTimer heartbeat = new CountDownTimer(8000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            cancelProgressDialog();
            showMsg("未发现新设备");
        }
    };

    //获取机型
    private void queryModel(final DeviceTransmitSky dev) {
        // The MAC is sent wrapped in single quotes, so UID AB12 goes out as 'AB12'.
        final HashMap mapParams = new HashMap<>();
        mapParams.put("mac", "'" + dev.getDeviceUID() + "'");
        HttpUtil.okHttpGetRequest("http://device-api.example:8188/service/app/getModelAllByMac.json", mapParams, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes as soon as the lookup answers, so the bind request in
                        // bindMac runs without it.
                        cancelProgressDialog();
                        XDLog.xdLogD("json:" + json);
                        Gson gson = new Gson();
                        Type type = new TypeToken<DeviceModelList>() {
                        }.getType();
                        DeviceModelList deviceModelList;
                        try {
                            // Malformed JSON is caught and treated as null, which leads to the
                            // same bind-failure message as a non-zero error code.
                            deviceModelList = gson.fromJson(json, type);
                        } catch (JsonParseException e) {
                            deviceModelList = null;
                        }
                        if (deviceModelList != null) {
                            // Binding goes ahead only when errCode is "0" and the first model
                            // entry has the same MAC as the tapped device. An empty or missing
                            // data list asks the user to set up the device's network again.
                            if ("0".equals(deviceModelList.getErrCode())) {
                                if (deviceModelList.getData() != null && deviceModelList.getData().size() > 0) {
                                    DeviceModelList.DeviceModel deviceModel = deviceModelList.getData().get(0);
                                    if (deviceModel != null && dev.getDeviceUID().equals(deviceModel.getMac())) {
                                        //绑定设备
                                        bindMac(dev, deviceModel);
                                    }
                                } else {
                                    cancelProgressDialog();
                                    showMsg("请重新配网!");
                                }
                            } else {
                                cancelProgressDialog();
                                showMsg("绑定失败!");
                            }
                        } else {
                            cancelProgressDialog();
                            showMsg("绑定失败!");
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogE("http failure:[" + errCode + "]" + msg);
                        showMsg("绑定失败!");
                    }
                });
            }
        });
    }

    //绑定设备到设备列表
    private void bindMac(final DeviceTransmitSky device, DeviceModelList.DeviceModel deviceModel) {
        final HashMap<String, Object> mapParams = new HashMap<String, Object>();
        // The request body carries the first model's name, the MAC without the quotes used in the
        // lookup, and getUserName() as mobile.
        mapParams.put("modelName", deviceModel.getModel_name());
        mapParams.put("mac", device.getDeviceUID());
        mapParams.put("mobile", getUserName());
        HttpUtil.okHttpPostJsonRequest("http://device-api.example:8188/service/app/addBindInfo.json", mapParams, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogD("json:" + json);
                        Gson gson = new Gson();
                        Type type = new TypeToken<DeviceAdd>() {
                        }.getType();
                        DeviceAdd deviceAdd;
                        try {
                            deviceAdd = gson.fromJson(json, type);
                        } catch (JsonParseException e) {
                            deviceAdd = null;
                        }
                        // An errCode of "0" hands the device to the device manager; its outcome
                        // arrives later in deviceManagerListener.onOperateResult as an Add
                        // operation.
                        if (deviceAdd != null) {
                            if (deviceAdd.getErrCode() != null) {
                                if (deviceAdd.getErrCode().equals("0")) {
                                    //添加设备
                                    getDeviceManager().addDevice(device);
                                } else {
                                    cancelProgressDialog();
                                    showMsg("绑定失败!");
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogE("http failure:[" + errCode + "]" + msg);
                        showMsg("绑定失败!");
                    }
                });
            }
        });
    }

}
