/*
 * Shows one appliance as a card, which may be a refrigerator, a drum or pulsator washer, a water
 * purifier or a generic appliance, with its name, online state and a few live readings. initView
 * reads the type, uid and model arguments stored by newInstance. It picks a matching appliance
 * state object and protocol parser, and makes only that appliance's panel visible. Callers then
 * use the public entry points: queryStatus sends the parser's query, setView passes reply bytes
 * for this uid to the parser and copies the decoded fields into the views, and setOfflineState
 * blanks them. A tap opens a detail activity; for the WasherActivity cases it first fetches the
 * model's function list over HTTP and groups it.
 */
package com.ixralin.obbetia.nankin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.RefrigeratorActivity;
import com.ixralin.obbetia.nankin.activity.WasherActivity;
import com.ixralin.obbetia.nankin.activity.WaterPurifierActivity;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragment;
import com.ixralin.obbetia.nankin.entity.BaseAppliance;
import com.ixralin.obbetia.nankin.entity.BaseError;
import com.ixralin.obbetia.nankin.entity.BaseModel;
import com.ixralin.obbetia.nankin.entity.CIMError;
import com.ixralin.obbetia.nankin.entity.DDError;
import com.ixralin.obbetia.nankin.entity.DeviceFunctionList;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.entity.PulsatorError;
import com.ixralin.obbetia.nankin.entity.PulsatorWasher;
import com.ixralin.obbetia.nankin.entity.PulsatorWasherModel;
import com.ixralin.obbetia.nankin.entity.Refrigerator;
import com.ixralin.obbetia.nankin.entity.RefrigeratorModel;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIM;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIMModel;
import com.ixralin.obbetia.nankin.entity.RollingWasherDD;
import com.ixralin.obbetia.nankin.entity.RollingWasherDDModel;
import com.ixralin.obbetia.nankin.entity.WaterPurifier;
import com.ixralin.obbetia.nankin.entity.WaterPurifierModel;
import com.ixralin.obbetia.nankin.util.DevicesUtil;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.obbetia.core.DeviceTransmitSky;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_device)
public class DeviceFragment extends BaseFragment {
    @Override
    protected void addEvent() {

    }

    /**
     * Stores the three arguments under the keys "type", "uid" and "model", and initView reads them
     * back with the same keys. The model goes in through putSerializable, so it is restored as a
     * serialized copy.
     */
    public static final Fragment newInstance(String type, String uid, DeviceModelList.DeviceModel model) {
        DeviceFragment deviceFragment = new DeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("uid", uid);
        bundle.putSerializable("model", model);
        deviceFragment.setArguments(bundle);
        return deviceFragment;
    }

    /**
     * Handle to the washer error database. It is opened at the end of initView, queried by the
     * three washer renderers when a fault code is non-zero, and set to null in onDestroy.
     */
    DbManager db;
    DbManager.DaoConfig daoConfig;
    /**
     * Holds the last error row found by a washer renderer. All three renderers share it and
     * overwrite it on each lookup.
     */
    BaseError error;
    MainActivity activity;
    /**
     * Transport handle looked up by uid in initView. When it is null, refreshOnline, queryStatus
     * and setView return early, and a tap only shows the "cannot identify" message.
     */
    DeviceTransmitSky device;
    DevicesUtil devicesService;
    String type;
    DeviceModelList.DeviceModel model;
    /**
     * Concrete state object chosen in initView by type and protocol. The parser fills it and the
     * set*Value methods read it. It stays null for unknown types and for drum washers whose
     * protocol matches neither branch, and every public method checks for that.
     */
    BaseAppliance appliance;
    /**
     * Always assigned together with appliance and of the matching kind. The get*Parser casts
     * depend on that pairing, because each is called only after the instanceof test on appliance.
     */
    BaseModel parser;
    /**
     * Last function-list response parsed in queryFunction. It is set to null when the JSON does
     * not parse.
     */
    DeviceFunctionList deviceFunctionList;

    /**
     * Label tables indexed directly by raw numbers from the device. Each lookup sits in a try
     * block, so an index outside the table falls back to an "unset" or empty label instead of
     * crashing.
     */
    String[] RefrigeratorWorkModel = {"- -", "设定", "智能", "速冻", "假日", "速冷"};//冰箱运行模式
    String[] RollingTemperature = {"未设置", "冷水", "30℃", "40℃", "60℃", "96℃"};//滚筒热水温度
    String[] DDRunStatus = {"待机", "开机", "暂停", "预约", "衣物称重", "", "洗涤中", "漂洗中", "脱水中", "烘干中", "洗衣结束", "烘干后的冷却", "漂洗后的留水", "运行中"};//滚筒DD运行状态
    String[] CIMRunStatus = {"待机中", "预约中", "预洗中", "浸泡中", "洗涤中", "漂洗中", "脱水中", "防皱中", "洗涤完成", "暂停状态", "错误状态", "已关机"};//滚筒CIM运行状态
    String[] PulsatorRunStatus = {"待机", "正在预约", "正在称重", "正在进水", "正在浸泡", "正在洗涤", "正在漂洗", "正在排水", "正在脱水", "正在完成", "正在桶风干", "正在留水", "正在投放洗衣剂", "正在投放柔顺剂"};//波轮运行状态
    String[] CIMProgram = {"未设置", "标准洗", "混合洗", "大件洗", "童衣洗", "羽绒服", "精细织物", "除螨", "漂洗+脱水", "单脱水", "筒清洁", "羊毛洗", "运动衣", "快洗42", "快洗15", "单烘干", "洗烘60"};//滚筒CIM程序
    String[] DDProgram = {"未设置", "除螨", "精细织物", "羽绒服", "童衣洗", "大件洗", "混合洗", "标准洗", "快洗15", "快洗42", "运动衣", "羊毛洗", "筒清洁", "单脱水", "漂洗+脱水", "节能洗", "单烘干", "洗烘60"};//滚筒DD程序
    String[] PulsatorProgram = {"标准", "浸泡", "羊毛", "经济", "内衣", "轻柔", "牛仔", "速洗", "未设置", "大物", "快速", "洁桶", "风干", "家纺"};//波轮程序
    /**
     * Used only by the CIM renderer. The DD and pulsator renderers treat childLock as a boolean
     * and pick between two fixed labels.
     */
    String[] childLock = {"未设置", "关", "开"};

    /**
     * Card root. Its background is chosen in initView, and its click opens the detail screen
     * through onEventClick.
     */
    @ViewInject(R.id.root_layout)
    FrameLayout rootLayout;
    @ViewInject(R.id.title_text)
    TextView title;
    @ViewInject(R.id.switch_layout)
    RelativeLayout switchLayout;
    @ViewInject(R.id.switch_img)
    ImageView switchImg;
    @ViewInject(R.id.switch_text)
    TextView switchText;
    @ViewInject(R.id.switch_value_text)
    TextView switchValue;
    @ViewInject(R.id.model_layout)
    RelativeLayout modelLayout;
    @ViewInject(R.id.model_img)
    ImageView modelImg;
    @ViewInject(R.id.model_text)
    TextView modelText;
    @ViewInject(R.id.model_value_text)
    TextView modelValue;
    //冰箱模块
    @ViewInject(R.id.control_layout)
    LinearLayout controlLayout;
    @ViewInject(R.id.freezer_img)
    ImageView freezerImg;
    @ViewInject(R.id.freezer_text)
    TextView freezerText;
    @ViewInject(R.id.freezer_value_text)
    TextView freezerValue;
    @ViewInject(R.id.change_layout)
    LinearLayout changeLayout;
    @ViewInject(R.id.change_img)
    ImageView changeImg;
    @ViewInject(R.id.change_text)
    TextView changeText;
    @ViewInject(R.id.change_value_text)
    TextView changeValue;
    @ViewInject(R.id.cold_img)
    ImageView coldImg;
    @ViewInject(R.id.cold_text)
    TextView coldText;
    @ViewInject(R.id.cold_value_text)
    TextView coldValue;
    @ViewInject(R.id.layout_refrigerator)
    LinearLayout layoutRefrigerator;
    //洗衣机模块
    @ViewInject(R.id.layout_washer)
    RelativeLayout layoutWasher;
    @ViewInject(R.id.water_temp_layout)
    RelativeLayout waterTempLayout;
    @ViewInject(R.id.water_temp_img)
    ImageView waterTempImg;
    @ViewInject(R.id.water_temp_text)
    TextView waterTempText;
    @ViewInject(R.id.water_temp_value_text)
    TextView waterTempValue;
    @ViewInject(R.id.program_layout)
    RelativeLayout programLayout;
    @ViewInject(R.id.program_img)
    ImageView programImg;
    @ViewInject(R.id.program_text)
    TextView programText;
    @ViewInject(R.id.program_value_text)
    TextView programValue;
    @ViewInject(R.id.lock_layout)
    RelativeLayout lockLayout;
    @ViewInject(R.id.lock_img)
    ImageView lockImg;
    @ViewInject(R.id.lock_text)
    TextView lockText;
    @ViewInject(R.id.lock_value_text)
    TextView lockValue;
    @ViewInject(R.id.wash_time_text)
    TextView washTimeText;
    @ViewInject(R.id.wash_time_value_text)
    TextView washTimeValue;
    @ViewInject(R.id.run_state_text)
    TextView runStateText;

    //净水器模块
    @ViewInject(R.id.layout_water_purifier)
    LinearLayout layoutWaterPurifier;
    @ViewInject(R.id.in_water_layout)
    RelativeLayout inWaterLayout;
    @ViewInject(R.id.in_water_img)
    ImageView inWaterImg;
    @ViewInject(R.id.in_water_text)
    TextView inWaterText;
    @ViewInject(R.id.in_water_value_text)
    TextView inWaterValue;
    @ViewInject(R.id.out_water_layout)
    RelativeLayout outWaterLayout;
    @ViewInject(R.id.out_water_img)
    ImageView outWaterImg;
    @ViewInject(R.id.out_water_text)
    TextView outWaterText;
    @ViewInject(R.id.out_water_value_text)
    TextView outWaterValue;
    @ViewInject(R.id.filter_seekbar)
    SeekBar filterSeekbar;
    @ViewInject(R.id.filter_text)
    TextView filterText;
    @ViewInject(R.id.filter_value_text)
    TextView filterValue;
    @ViewInject(R.id.tds_text)
    TextView tdsText;

    /**
     * Order matters here. The arguments and the device must be read before refreshOnline, which
     * uses device, devicesService and model. The type branches then create appliance and parser
     * and choose the background.
     */
    @Override
    protected void initView() {
        // All three panels start hidden so that at most one becomes visible in the branches below.
        // Unknown types show none of them.
        layoutWasher.setVisibility(View.GONE);
        layoutWaterPurifier.setVisibility(View.GONE);
        layoutRefrigerator.setVisibility(View.GONE);
        // The seekbar only displays the filter percentage written by setWaterPurifierValue, so
        // user input is turned off.
        filterSeekbar.setEnabled(false);
        activity = getMainActivity();
        devicesService = activity.getDevicesService();
        // A uid with no matching device leaves device null, and later calls then return early.
        device = activity.getDevicesService().getDevice(getArguments().getString("uid"));
        type = getArguments().getString("type");
        model = (DeviceModelList.DeviceModel) getArguments().getSerializable("model");
        refreshOnline();
        if ("冰箱".equals(type)) {
            appliance = new Refrigerator();
            parser = new RefrigeratorModel();
            layoutRefrigerator.setVisibility(View.VISIBLE);
            // The drawable name comes from the model name: lower-cased, with '-' replaced by '_'.
            // For example, "AB-12" becomes device_refrigerator_online_ab_12. If no such drawable
            // exists, getResId returns the generic background.
            if (model.getModel_name() != null) {
                String name = "device_refrigerator_online_" + model.getModel_name().toLowerCase().replace("-", "_");
                rootLayout.setBackgroundResource(getResId(name, R.drawable.class));
            }
        } else if ("滚筒洗衣机".equals(type)) {
            // For the drum washer type, the protocol string decides between CIM and DD classes.
            // Any other protocol leaves appliance and parser null, although the washer panel is
            // still shown.
            if (model.getProtocol().equals("WashMachineDrumCIM")) {
                appliance = new RollingWasherCIM();
                parser = new RollingWasherCIMModel();
            } else if (model.getProtocol().equals("WashMachineDrumDD")) {
                appliance = new RollingWasherDD();
                parser = new RollingWasherDDModel();
            }
            layoutWasher.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.drawable.device_washer_rolling_online);
        } else if ("净水机".equals(type)) {
            appliance = new WaterPurifier();
            parser = new WaterPurifierModel();
            layoutWaterPurifier.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.drawable.device_water_purifier_online);
        } else if ("波轮洗衣机".equals(type)) {
            appliance = new PulsatorWasher();
            parser = new PulsatorWasherModel();
            layoutWasher.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.drawable.device_washer_pulsator_online);
        } else {
            //其他大家电
            rootLayout.setBackgroundResource(R.drawable.device_normal_online);
        }
        // The error database lives in the app's private files directory. x.getDb opens it from
        // this config.
        daoConfig = new DbManager.DaoConfig().setDbName("washer_errors.db").setDbDir(context.getFilesDir());
        db = x.getDb(daoConfig);
    }

    /**
     * Looks up a static int field by name on a generated resource class through reflection. Any
     * failure, such as a missing field, is logged and replaced by the generic online background,
     * so the caller always gets a usable id.
     */
    private int getResId(String imageName, Class<?> cls) {
        try {
            Field field = cls.getDeclaredField(imageName);//由资源名获取field对象
            //getDeclaredField方法能获取类中所有声明的属性,getField方法只能获取类中声明为 public 的属性.
            int id = field.getInt(field);//获取资源id
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.device_normal_online;
    }

    /**
     * Writes the title as the device name, a tab, and the online or offline label from
     * devicesService. It does nothing until both the service and the device are known.
     */
    public void refreshOnline() {
        if (devicesService == null || device == null) return;
        XDLog.xdLogD("uid:" + device.getDeviceUID() + " isConnected:" + devicesService.isConnected(device.getDeviceUID()) + " auth:" + device.getAuthFlag());
        String deviceName = device.getDeviceName();
        // A name built from "AC_sky" plus the lower-cased uid from index 6 on is treated as the
        // default name. For example, uid "ABCDEF1A2B" gives "AC_sky1a2b". That name and the two
        // fixed names are replaced by the model name.
        if (deviceName.equals("AC_sky" + device.getDeviceUID().toLowerCase().substring(6, device.getDeviceUID().length()))
                || deviceName.equals("AC_BCD-450WGI") || deviceName.equals("AC_BCD-301WPI")){
            deviceName = model.getModel_name();
        }
        title.setText(deviceName + "\t(" + (devicesService.isDeviceOnline(device.getDeviceUID()) ? "在线" : "离线") + ")");
    }

    /**
     * Returns false, not an error, when the fragment has no service or device yet.
     */
    public boolean isOnline() {
        if (devicesService == null || device == null) return false;
        return devicesService.isDeviceOnline(device.getDeviceUID());
    }

    /**
     * The instanceof chain picks the parser whose query command matches the appliance. The
     * activity sends that command to this device. If appliance is null, nothing is sent.
     */
    public void queryStatus() {
        if (device == null || appliance == null || parser == null) return;
        if (appliance instanceof Refrigerator) {
            activity.send(device, getRefrigeratorParser().query());
        } else if (appliance instanceof RollingWasherCIM) {
            activity.send(device, getCIMParser().query());
        } else if (appliance instanceof RollingWasherDD) {
            activity.send(device, getDDParser().query());
        } else if (appliance instanceof PulsatorWasher) {
            activity.send(device, getPulsatorParser().query());
        } else if (appliance instanceof WaterPurifier) {
            activity.send(device, getWaterPurifierParser().query());
        }
    }

    /**
     * Clears readings by appliance type code. The refrigerator and pulsator codes also require a
     * specific protocol string, and with another protocol the views keep their last values. Both
     * drum protocols clear the same washer views.
     */
    public void setOfflineState() {
        if (appliance == null) return;
        if (appliance.getType() == 23) {
            if (model.getProtocol().equals("Refrigerator")) setRefrigeratorOfflineState();
        } else if (appliance.getType() == 22) {
            if (model.getProtocol().equals("WashMachineDrumDD")) {
                setWasherOfflineState();
            } else if (model.getProtocol().equals("WashMachineDrumCIM")) {
                setWasherOfflineState();
            }
        } else if (appliance.getType() == 24) {
            setWaterPurifierOfflineState();

        } else if (appliance.getType() == 25) {
            if (model.getProtocol().equals("WashMachinePulsator")) setWasherOfflineState();
        }
    }

    private void setWaterPurifierOfflineState() {
        filterValue.setText("");
        filterSeekbar.setProgress(0);
        inWaterValue.setText("");
        outWaterValue.setText("");
    }

    private void setRefrigeratorOfflineState() {
        freezerValue.setText("");
        changeValue.setText("");
        coldValue.setText("");
        modelValue.setText("");
        switchValue.setText("");
    }

    private void setWasherOfflineState() {
        washTimeText.setText("剩余洗涤时间");
        // The fault display shrinks this text to 19sp, so the normal 42sp size is set back here.
        washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        washTimeValue.setText("");
        runStateText.setText("");
        waterTempValue.setText("");
        programValue.setText("");
        lockValue.setText("");
    }

    /**
     * Replies for other uids are ignored, so the same bytes can be offered to every card. The
     * parser receives the bytes and the shared appliance object, and the matching renderer then
     * reads that same object.
     */
    public void setView(String uid, byte[] b) {
        if (device == null || appliance == null || parser == null || !device.getDeviceUID().equals(uid))
            return;
        if (appliance instanceof Refrigerator) {
            getRefrigeratorParser().getModel(b, getRefrigeratorModel());
            setRefrigeratorValue(getRefrigeratorModel());
        } else if (appliance instanceof RollingWasherCIM) {
            getCIMParser().getModel(b, getCIMModel());
            setRollingWasherCIMValue(getCIMModel());
        } else if (appliance instanceof RollingWasherDD) {
            getDDParser().getModel(b, getDDModel());
            setRollingWasherDDValue(getDDModel());
        } else if (appliance instanceof PulsatorWasher) {
            getPulsatorParser().getModel(b, getPulsatorModel());
            setPulsatorWasherValue(getPulsatorModel());
        } else if (appliance instanceof WaterPurifier) {
            getWaterPurifierParser().getModel(b, getWaterPurifierModel());
            setWaterPurifierValue(getWaterPurifierModel());
        }
    }

    /**
     * The change-zone row is shown only when TypeCodeL is 1. A changePower of 0 shows the null
     * label instead of a temperature.
     */
    private void setRefrigeratorValue(Refrigerator Refrigerator) {
        freezerValue.setText(Refrigerator.freezerSetTemperature + "℃");
        if (Refrigerator.TypeCodeL == 1) {
            changeLayout.setVisibility(View.VISIBLE);
            if (Refrigerator.changePower == 0) {
                changeValue.setText(R.string.null_value);
            } else {
                changeValue.setText(Refrigerator.changeSetTemperature + "℃");
            }
        } else {
            changeLayout.setVisibility(View.GONE);
        }
        // A cold-zone setting of 0 is shown as null_value rather than as a temperature.
        if (Refrigerator.coldSetTemperature == 0) {
            coldValue.setText(R.string.null_value);
        } else {
            coldValue.setText(Refrigerator.coldSetTemperature + "℃");
        }
        try {
            // workModel indexes RefrigeratorWorkModel directly. Index 0 is the placeholder label,
            // and values past the table show null_value.
            modelValue.setText(RefrigeratorWorkModel[Refrigerator.workModel]);
        } catch (Exception e) {
            modelValue.setText(R.string.null_value);
            e.printStackTrace();
        }
        // Only childLock == 1 shows the "on" label. Every other value shows "off".
        switchValue.setText(Refrigerator.childLock == 1 ? "开" : "关");
    }

    /**
     * The filter life percentage is usable days over total days, using integer division. For
     * example, 30 usable and 90 used gives 30 * 100 / 120 = 25. Zero total days avoids the
     * division and shows null_value with the bar at 0.
     */
    private void setWaterPurifierValue(WaterPurifier WaterPurifier) {
        int filterDays = WaterPurifier.Lv1BeUsableDays + WaterPurifier.Lv1UsedDays;
        int filterValue1 = filterDays == 0 ? 0 : WaterPurifier.Lv1BeUsableDays * 100 / filterDays;
        filterValue.setText(filterDays == 0 ? getString(R.string.null_value) : "" + filterValue1);
        filterSeekbar.setProgress(filterValue1);
        inWaterValue.setText(WaterPurifier.InWater + "");
        outWaterValue.setText(WaterPurifier.OutWater + "");

    }

    /**
     * Only powerOn == 2 counts as running. Any other value shows the powered-off layout. While
     * running, errorInfo chooses between the countdown and the fault text, and the temperature,
     * program and lock rows are filled either way.
     */
    private void setRollingWasherCIMValue(RollingWasherCIM model) {
        if (model.powerOn == 2) {
            // leftTime is split into whole sixties and a remainder. For example, 125 gives leftm 2
            // and lefts 5, shown as "02 : 05".
            double leftm = Math.floor(model.leftTime / 60);
            double lefts = model.leftTime - 60 * leftm;
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            if (model.errorInfo == 0) {
                washTimeText.setText("剩余洗涤时间");
                washTimeValue.setText(String.format("%02d : %02d", (int) leftm, (int) lefts));
                try {
                    runStateText.setText(CIMRunStatus[model.runStatus]);
                } catch (Exception e) {
                    runStateText.setText("");
                    e.printStackTrace();
                }
            } else {
                // On a fault, the countdown slot shows fault text in smaller type. "Unknown fault"
                // stays there unless an error row is found.
                washTimeText.setText("故障信息");
                washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                washTimeValue.setText("未知故障");
                runStateText.setText("");
                try {
                    // Looks up the row whose "no" column equals the fault number. findFirst
                    // returns null when no row matches, and a failed query is caught, so the
                    // "unknown fault" label remains in both cases.
                    error = db.selector(CIMError.class).where("no", "=", model.errorInfo).findFirst();
                    if (error != null)
                        washTimeValue.setText(error.getErrCode() + "：" + error.getErrType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                waterTempValue.setText(RollingTemperature[model.temperature]);
            } catch (Exception e) {
                waterTempValue.setText("未设置");
                e.printStackTrace();
            }
            try {
                programValue.setText(CIMProgram[model.settingProgram]);
            } catch (Exception e) {
                programValue.setText("未设置");
                e.printStackTrace();
            }
            try {
                lockValue.setText(childLock[model.childLock]);
            } catch (Exception e) {
                lockValue.setText("未设置");
                e.printStackTrace();
            }
        } else {
            washTimeText.setText("剩余洗涤时间");
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            washTimeValue.setText("关机");
            runStateText.setText("");
            waterTempValue.setText(R.string.null_value);
            programValue.setText(R.string.null_value);
            lockValue.setText(R.string.null_value);
        }
    }

    private void setRollingWasherDDValue(RollingWasherDD model) {
        // For DD, runStatus 0 alone means powered off. Any other value is treated as running and
        // also indexes DDRunStatus.
        if (model.runStatus == 0) {
            washTimeText.setText("剩余洗涤时间");
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            washTimeValue.setText("关机");
            runStateText.setText("");
            waterTempValue.setText(R.string.null_value);
            programValue.setText(R.string.null_value);
            lockValue.setText(R.string.null_value);
        } else {
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            if (model.errorInfo == 0) {
                washTimeText.setText("剩余洗涤时间");
                // Hours and minutes come as separate fields and are zero-padded. For example, 1
                // and 5 show as "01 : 05".
                washTimeValue.setText(String.format("%02d : %02d", model.leftHours, model.leftMinutes));
                try {
                    runStateText.setText(DDRunStatus[model.runStatus]);
                } catch (Exception e) {
                    runStateText.setText("");
                    e.printStackTrace();
                }
            } else {
                washTimeText.setText("故障信息");
                washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                washTimeValue.setText("未知故障");
                runStateText.setText("");
                try {
                    error = db.selector(DDError.class).where("no", "=", model.errorInfo).findFirst();
                    if (error != null)
                        washTimeValue.setText(error.getErrCode() + "：" + error.getErrType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                waterTempValue.setText(RollingTemperature[model.heatTemperature]);
            } catch (Exception e) {
                waterTempValue.setText("未设置");
                e.printStackTrace();
            }
            try {
                programValue.setText(DDProgram[model.washMode]);
            } catch (Exception e) {
                programValue.setText("未设置");
                e.printStackTrace();
            }
            // DD reports the lock as a boolean, so the childLock label table is not used here.
            lockValue.setText(model.childLock ? "开" : "关");
        }
    }

    /**
     * For the pulsator washer, runStatus 1 is the powered-off state. The time split matches the
     * CIM case: 125 shows "02 : 05".
     */
    private void setPulsatorWasherValue(PulsatorWasher model) {
        if (model.runStatus == 1) {
            washTimeText.setText("剩余洗涤时间");
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            washTimeValue.setText("关机");
            runStateText.setText("");
            waterTempValue.setText(R.string.null_value);
            programValue.setText(R.string.null_value);
            lockValue.setText(R.string.null_value);
        } else {
            double leftm = Math.floor(model.leftTime / 60);
            double lefts = model.leftTime - 60 * leftm;
            washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
            // abortStatus1 is the pulsator fault number, and 0 means no fault.
            if (model.abortStatus1 == 0) {
                washTimeText.setText("剩余洗涤时间");
                // While weighing is fuzzy, or curProgress is 2, the remaining time is replaced by
                // the null label.
                if (model.fuzzyWeighing || model.curProgress == 2)
                    washTimeValue.setText(R.string.null_value);
                else
                    washTimeValue.setText(String.format("%02d : %02d", (int) leftm, (int) lefts));
                try {
                    runStateText.setText(PulsatorRunStatus[model.curProgress]);
                } catch (Exception e) {
                    runStateText.setText("");
                    e.printStackTrace();
                }
                // getPulsatorModel() is the same object setView passed in as model. A runStatus of
                // 3 overrides the progress label with the pause label.
                if (getPulsatorModel().runStatus == 3) {
                    runStateText.setText("暂停");
                }
            } else {
                washTimeText.setText("故障信息");
                washTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                washTimeValue.setText("未知故障");
                runStateText.setText("");
                try {
                    error = db.selector(PulsatorError.class).where("no", "=", model.abortStatus1).findFirst();
                    // Pulsator error rows may have no code. In that case only the error type is
                    // shown, without the "code：" prefix.
                    if (error != null)
                        if (error.getErrCode() == null)
                            washTimeValue.setText(error.getErrType());
                        else
                            washTimeValue.setText(error.getErrCode() + "：" + error.getErrType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This panel has no temperature reading for the pulsator washer, so a fixed label
            // fills the slot.
            waterTempValue.setText("无温度");
            try {
                programValue.setText(PulsatorProgram[model.washMode]);
            } catch (Exception e) {
                programValue.setText("未设置");
                e.printStackTrace();
            }
            lockValue.setText(model.childLock ? "开" : "关");
        }
    }

    /**
     * These casts are valid only when appliance holds the named class. Callers reach them after an
     * instanceof check, and any other use would throw ClassCastException.
     */
    private RollingWasherCIM getCIMModel() {
        return (RollingWasherCIM) appliance;
    }

    private RollingWasherDD getDDModel() {
        return (RollingWasherDD) appliance;
    }

    private PulsatorWasher getPulsatorModel() {
        return (PulsatorWasher) appliance;
    }

    private Refrigerator getRefrigeratorModel() {
        return (Refrigerator) appliance;
    }

    private WaterPurifier getWaterPurifierModel() {
        return (WaterPurifier) appliance;
    }

    /**
     * These parser casts rely on the same pairing as the model casts, because initView always
     * assigns parser together with its matching appliance.
     */
    private RollingWasherCIMModel getCIMParser() {
        return (RollingWasherCIMModel) parser;
    }

    private RollingWasherDDModel getDDParser() {
        return (RollingWasherDDModel) parser;
    }

    private PulsatorWasherModel getPulsatorParser() {
        return (PulsatorWasherModel) parser;
    }

    private RefrigeratorModel getRefrigeratorParser() {
        return (RefrigeratorModel) parser;
    }

    private WaterPurifierModel getWaterPurifierParser() {
        return (WaterPurifierModel) parser;
    }

    public String getType() {
        return type;
    }

    public DeviceTransmitSky getDevice() {
        return device;
    }

    /**
     * Unlike the other accessors, this dereferences device, so it needs device to be non-null.
     */
    public String getUid() {
        return device.getDeviceUID();
    }

    /**
     * Assumes the host activity is a MainActivity. initView relies on this for getDevicesService,
     * and the network callbacks rely on it for runOnUiThread.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * The checks run in order: device, then a non-empty protocol, then appliance and its type
     * code, and finally an intent for the protocol. Each failure shows the same "cannot identify
     * device" message and returns before anything is started.
     */
    @Event(value = {R.id.root_layout}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        if (view.getId() == R.id.root_layout) {
            if (device == null) {
                showMsg("无法识别该设备!");
                return;
            }
            if (model == null || model.getProtocol() == null || model.getProtocol().equals("")) {
                showMsg("无法识别该设备!");
                return;
            }
            Intent intent = null;
            if (appliance == null) {
                showMsg("无法识别该设备!");
                return;
            } else if (appliance.getType() == 23) {//电冰箱
                if (model.getProtocol().equals("Refrigerator")) {
                    intent = new Intent(context, RefrigeratorActivity.class);
                }
            } else if (appliance.getType() == 22) {//滚筒洗衣机
                if (model.getProtocol().equals("WashMachineDrumDD")) {
                    intent = new Intent(context, WasherActivity.class);
                } else if (model.getProtocol().equals("WashMachineDrumCIM")) {
                    intent = new Intent(context, WasherActivity.class);
                }
            } else if (appliance.getType() == 24) {//净水机
                intent = new Intent(context, WaterPurifierActivity.class);
            } else if (appliance.getType() == 25) {//波轮洗衣机
                if (model.getProtocol().equals("WashMachinePulsator")) {
                    intent = new Intent(context, WasherActivity.class);
                }
            } else {
                showMsg("无法识别该设备!");
                return;
            }
            // A known type code with an unmatched protocol leaves intent null. It is rejected
            // here.
            if (intent == null) {
                showMsg("无法识别该设备!");
                return;
            }
            // The detail activity receives the uid, the appliance state object, the parser and the
            // model name as extras.
            intent.putExtra("putStrValue", device.getDeviceUID());
            intent.putExtra("putSerValue", appliance);
            intent.putExtra("parser", parser);
            intent.putExtra("modelName", model.getModel_name());
            // For the two WasherActivity type codes, startActivity is deferred until queryFunction
            // has loaded the function list into the application. The other types open the detail
            // activity immediately.
            if (appliance.getType() == 22 || appliance.getType() == 25) {
                queryFunction(device.getDeviceUID(), intent);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * The mac is sent as a query parameter. The progress dialog shown here is cancelled at the
     * start of both callbacks, which run their work on the UI thread through runOnUiThread before
     * touching dialogs or the activity.
     */
    private void queryFunction(String mac, final Intent intent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", mac);
        showProgressDialog("正在查询功能列表");
        HttpUtil.okHttpGetRequest("http://device-api.example:8188/obbetia/app/getModelByMac.json", params, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(final String content) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogD("json:" + content);
                        Gson gson = new Gson();
                        Type type = new TypeToken<DeviceFunctionList>() {
                        }.getType();
                        try {
                            // Malformed JSON is caught and treated like an empty response.
                            deviceFunctionList = gson.fromJson(content, type);
                        } catch (JsonParseException e) {
                            deviceFunctionList = null;
                        }
                        // A missing or empty data list returns silently, with no message shown.
                        if (deviceFunctionList == null || deviceFunctionList.getData() == null || deviceFunctionList.getData().size() <= 0)
                            return;
                        // Only errCode "0" counts as success, and only the first entry in data is
                        // used.
                        if (deviceFunctionList.getErrCode().equals("0")) {
                            DeviceFunctionList.DeviceFunction deviceFunction = deviceFunctionList.getData().get(0);
                            if (deviceFunction == null || deviceFunction.getCode() == null || deviceFunction.getCode().equals("")
                                    || deviceFunction.getProtocol_code() == null || deviceFunction.getProtocol_code().equals("")) {
                                showMsg("该机型尚未开放!");
                                return;
                            }
                            // code and protocol_code are parallel comma-separated lists. The two
                            // lists are paired by position, which is why their lengths must match.
                            String[] indexArray = deviceFunction.getCode().split(",");
                            String[] valueArray = deviceFunction.getProtocol_code().split(",");
                            if (indexArray.length == valueArray.length) {
                                // 按编码前两位分组
                                LinkedHashMap<String, LinkedHashMap<String, String>> linkedHashMap = new LinkedHashMap<>();
                                String start = indexArray[0].substring(0, 2);
                                LinkedHashMap<String, String> subLinkedHashMap = new LinkedHashMap<>();
                                for (int i = 0; i < indexArray.length; i++) {
                                    String index = indexArray[i].substring(0, 2);
                                    if (index.equals(start)) {
                                        subLinkedHashMap.put(indexArray[i], valueArray[i]);
                                    } else {
                                        // A new prefix closes the current group under its old
                                        // prefix and starts a new group with the current pair.
                                        linkedHashMap.put(start, subLinkedHashMap);
                                        subLinkedHashMap = new LinkedHashMap<>();
                                        subLinkedHashMap.put(indexArray[i], valueArray[i]);
                                        start = index;
                                    }
                                    // The last group is never closed by a prefix change, so it is
                                    // added here after its final entry.
                                    if (i == indexArray.length - 1 && !linkedHashMap.containsKey(start)) {
                                        linkedHashMap.put(start, subLinkedHashMap);
                                    }
                                }
                                activity.getLibApplication().setFunctions(linkedHashMap);
                                // The response can arrive after the fragment has been detached,
                                // and starting an activity from a detached fragment throws. In
                                // that case the intent is dropped.
                                if (isAdded()) {
                                    startActivity(intent);
                                }
                            } else {
                                showMsg("请检查平台数据是否正确!");
                            }
                        } else {
                            showMsg("功能获取失败!");
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errCode, final String errMessage) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogE("http failure:[" + errCode + "]" + errMessage);
                        showMsg("功能获取失败!");
                    }
                });
            }
        });
    }

    /**
     * Clears the fields and label tables once the fragment is destroyed, so later calls to the
     * public methods see a null appliance or device and return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appliance = null;
        device = null;
        model = null;
        type = null;
        daoConfig = null;
        db = null;
        error = null;
        RefrigeratorWorkModel = null;
        RollingTemperature = null;
        CIMProgram = null;
        DDProgram = null;
        childLock = null;
    }
}
