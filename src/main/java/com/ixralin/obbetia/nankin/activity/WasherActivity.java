/*
 * Runs the control screen for one washing machine that speaks one of three protocols: CIM or DD
 * drum washers (type 0x16) and the pulsator washer (type 0x19). initView reads the state object,
 * its protocol codec and the model name from the intent, and collects the config groups that
 * become grid items. Each tap passes the protocol's mutex check, cloneModel rebuilds tempModel,
 * and the handler edits only tempModel, often through a popup, before a sendControlData method
 * packages it. Device data goes to the codec with model as its target, and the refresh methods
 * redraw the screen from model.
 */
package com.ixralin.obbetia.nankin.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixralin.ext.wheel.view.WheelPopupWindowUtil;
import com.ixralin.ext.wheel.view.WheelPopupWindowUtil.PopupCallBack;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.WasherFunctionAdapter;
import com.ixralin.obbetia.nankin.adapter.WasherOptionAdapter;
import com.ixralin.obbetia.nankin.adapter.WasherProgramAdapter;
import com.ixralin.obbetia.nankin.base.BaseDialog.DialogCallBackListener;
import com.ixralin.obbetia.nankin.base.LibNewActivity;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.ixralin.obbetia.nankin.dialog.FaultDialog;
import com.ixralin.obbetia.nankin.entity.BaseAppliance;
import com.ixralin.obbetia.nankin.entity.BaseError;
import com.ixralin.obbetia.nankin.entity.BaseModel;
import com.ixralin.obbetia.nankin.entity.CIMError;
import com.ixralin.obbetia.nankin.entity.DDError;
import com.ixralin.obbetia.nankin.entity.PulsatorError;
import com.ixralin.obbetia.nankin.entity.PulsatorWasher;
import com.ixralin.obbetia.nankin.entity.PulsatorWasherModel;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIM;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIMModel;
import com.ixralin.obbetia.nankin.entity.RollingWasherDD;
import com.ixralin.obbetia.nankin.entity.RollingWasherDDModel;
import com.ixralin.obbetia.nankin.view.MaskCircleProgress;
import com.ixralin.obbetia.nankin.view.WaveHelper;
import com.ixralin.obbetia.nankin.view.WaveView;
import com.ixralin.obbetia.nankin.view.WaveView.ShapeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_washer)
public class WasherActivity extends LibNewActivity {
    //---------------------------------------------------------------------
    @ViewInject(R.id.left_layout)
    FrameLayout leftLayout;
    @ViewInject(R.id.left_text)
    TextView leftText;
    @ViewInject(R.id.back_layout)
    FrameLayout backLayout;
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.right_layout)
    FrameLayout rightLayout;
    @ViewInject(R.id.right_text)
    TextView rightText;
    @ViewInject(R.id.head_layout)
    RelativeLayout headLayout;
    //---------------------------------------------------------------------
    @ViewInject(R.id.progress_layout)
    RelativeLayout progressLayout;
    @ViewInject(R.id.wave_view)
    WaveView waveView;// 水波纹控件
    @ViewInject(R.id.progress_img)
    MaskCircleProgress progressImg;// 圆环进度条控件
    @ViewInject(R.id.time_text)
    TextView timeText;// 倒计时文本
    @ViewInject(R.id.state_text)
    TextView stateText;// 状态文本
    /**
     * switchBg and switchOnView, with backLayout, form the powered-off look, and switchLayout
     * forms the powered-on look. Every place that changes one of the four changes all of them
     * together: the off look is used offline and in each protocol's off state, and the on look
     * otherwise. A new state must set all four so that the two looks never mix.
     */
    @ViewInject(R.id.switch_bg)
    ImageView switchBg;// 开机背景图
    @ViewInject(R.id.switch_layout)
    LinearLayout switchLayout;// 开机布局
    @ViewInject(R.id.switch_img)
    ImageView switchImg;// 电源开关图片
    @ViewInject(R.id.switch_text)
    TextView switchText;// 电源文本
    @ViewInject(R.id.switch_on_view)
    View switchOnView;// 开机按钮
    @ViewInject(R.id.door_layout)
    RelativeLayout doorLayout;
    /**
     * Selected when the CIM door value is 2 or the DD doorClose flag is true. refreshPulsator
     * hides the whole door layout, so pulsator washers never show it.
     */
    @ViewInject(R.id.door_img)
    ImageView doorImg;// 门锁图片
    @ViewInject(R.id.memory_layout)
    RelativeLayout memoryLayout;
    /**
     * Shown only when the XG config group holds the key XG04. It is selected when CIM memory is 3
     * or DD memory is true, and a tap in that state does nothing.
     */
    @ViewInject(R.id.memory_img)
    ImageView memoryImg;// 记忆图片
    //---------------------------------------------------------------------
    @ViewInject(R.id.grid_view)// 功能列表
    GridView gridView;
    //---------------------------------------------------------------------
    @ViewInject(R.id.child_layout)
    LinearLayout childLayout;
    /**
     * Its selected state mirrors the child lock reported by the device: CIM childLock 2 or a true
     * DD or pulsator flag. childLock reads this selection to decide whether the next tap sends
     * unlock or lock.
     */
    @ViewInject(R.id.child_img)
    ImageView childImg;
    @ViewInject(R.id.child_text)
    TextView childText;
    @ViewInject(R.id.run_layout)
    LinearLayout runLayout;
    /**
     * The refresh methods select it when the start label is shown and clear it when stop is shown.
     * run reads this selection, so the label on screen always names the command that the next tap
     * sends.
     */
    @ViewInject(R.id.run_img)
    ImageView runImg;
    @ViewInject(R.id.run_text)
    TextView runText;
    //---------------------------------------------------------------------
    BaseModel parser;
    /**
     * The model name from the intent. The rinse, reservation and water level popups compare it
     * with fixed model names to grey extra choices, and refresh shows it as the title when the
     * device name looks generated. It must not be null, because equals is called on it directly.
     */
    String modelName;
    /**
     * Created on the first online refresh and only notified after that, so the grid keeps a single
     * adapter that is bound to model and data.
     */
    WasherFunctionAdapter functionAdapter;// 功能适配器
    /**
     * Shows every selection popup. refresh and the per-protocol refresh methods dismiss it
     * whenever the device is offline or reports the off state, so an open popup closes when the
     * washer goes off.
     */
    WheelPopupWindowUtil wheel;// 设置工具类
    WaveHelper waveHelper;// 水波纹工具
    /**
     * True while the quiet countdown runs after the fault dialog is confirmed. While it is set,
     * the refresh methods do not reopen the dialog even if the fault is still reported. It is
     * cleared by onFinish, by the offline and off-state refresh branches, by fault-free refreshes,
     * and by run, powerOff, onStop and onDestroy.
     */
    boolean isTimer60 = false;// 是否处于故障提示倒计时
    /**
     * Length of the quiet period in milliseconds. initView sets it to 5000 for CIM washers and to
     * 60000 for the others before it builds the countdown, so this starting value is always
     * replaced.
     */
    long faultTimer = 60l * 1000l;// 故障提示时间
    /**
     * Labels indexed by the DD runStatus, 0 to 13. In these labels 0 is 待机, 1 is 开机 and 2 is 暂停.
     * refreshDD catches any index outside the array and leaves the state text empty.
     */
    String DDRunStatus[] = {"待机", "开机", "暂停", "预约", "衣物称重", "", "洗涤中", "漂洗中",
            "脱水中", "烘干中", "洗衣结束", "烘干后的冷却", "漂洗后的留水", "运行中"};// 滚筒DD运行状态
    /**
     * Labels indexed by the CIM runStatus, 0 to 16. Index 8 (洗涤完成) is the state that cimMutex
     * refuses. Indexes 1 to 7 and 16 are the running set used by the wave, switchOff and cimMutex.
     */
    String CIMRunStatus[] = {"待机中", "预约中", "预洗中", "浸泡中", "洗涤中", "漂洗中", "脱水中",
            "防皱中", "洗涤完成", "暂停状态", "错误状态", "已关机", "烘干中", "烘干结束",
            "烘干后的冷却", "烘干后的吹风", "称重中"};// 滚筒CIM运行状态
    /**
     * Labels indexed by the pulsator curProgress, 0 to 13. Index 1 (正在预约), 2 (正在称重) and 11 (正在留水)
     * each get special handling in pulsatorMutex, refreshPulsator and run.
     */
    String PulsatorRunStatus[] = {"待机", "正在预约", "正在称重", "正在进水",
            "正在浸泡", "正在洗涤", "正在漂洗", "正在排水", "正在脱水", "正在完成",
            "正在桶风干", "正在留水", "正在投放洗衣剂", "正在投放柔顺剂"};// 波轮运行状态
    //---------------------------------------------------------------------
    BaseAppliance model;// 数据解析对象

    /**
     * Scratch state for one command. cloneModel rebuilds it before every handled tap, the handlers
     * change only its fields, and the sendControlData methods package it. model therefore keeps
     * the last reported values, and the greying rules keep reading those values while a popup is
     * open.
     */
    BaseAppliance tempModel;// 临时对象，修改后传参数到底层

    /**
     * The last fault row read from washer_errors.db, looked up by the fault number in its no
     * column. Its class depends on the protocol.
     */
    BaseError error;// 数据库表对象
    DbManager db;
    /**
     * Database settings built in initView. x.getDb opens the fault database with them.
     */
    DbManager.DaoConfig daoConfig;// 数据库工具
    //---------------------------------------------------------------------
    // 设置功能数组内容，选项名称，是否可选，选项值
    String[][] functions;
    /**
     * Countdown built once in initView with a one-second tick. The fault dialog's confirm button
     * starts it, and run, powerOff, onStop, onDestroy and the fault-free or off-state refreshes
     * cancel it.
     */
    CountDownTimer cdt;// 倒计时
    FaultDialog faultDialog;// 故障提示框
    /**
     * The power-off confirmation. switchOff shows it while a wash is active, and its positive
     * button calls powerOff.
     */
    AlertDialog alertDialog;
    //---------------------------------------------------------------------
    LinkedHashMap<String, LinkedHashMap<String, String>> data;// 存放配置数据对象
    /**
     * Scratch reference to one config group (for example XA), taken from data when a popup is
     * built. Its keys are item codes, and its values are the protocol values that are written to
     * row 2 of functions and later parsed as int.
     */
    LinkedHashMap<String, String> childData;// 配置数据子对象
    /**
     * Keys of childData in insertion order, so column i of functions matches the i-th configured
     * item in both label and value.
     */
    Object[] childKeys;// 配置数据子对象的键
    JsonParser jsonParser;// json解析对象
    /**
     * Maps item codes such as XA01 to display labels, loaded from RollingFunctions.json or
     * PulsatorFunctions.json according to the appliance type. Every code in the program, option,
     * rinse, spin and attach groups must exist here, because its label is read with
     * get(...).getAsString().
     */
    JsonObject jsonObjectFunctions;// json解析出的功能对象

    /**
     * Sets up the screen: reads the intent, sizes the fault countdown, collects config groups,
     * styles the wave, opens the fault database and sizes the grid. It leaves the screen in the
     * powered-on look with no title; refresh later replaces both from the device state.
     */
    @Override
    public void initView() {
        super.initView();

        // model is the state object from getInActivitySerValue and parser is the matching codec.
        // The cast helpers further down assume that both belong to the same protocol, so a
        // mismatched pair fails with ClassCastException on the first query.
        model = (BaseAppliance) getInActivitySerValue();
        parser = (BaseModel) getIntent().getSerializableExtra("parser");
        modelName = getIntent().getStringExtra("modelName");
        // A LinkedHashMap keeps insertion order, so the groups keep the order in which the blocks
        // below copy them. That order also decides how many groups there are when the grid's
        // column count is chosen.
        data = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        // 故障提示倒计时，CIM协议5s，其余60s
        if (model instanceof RollingWasherCIM) {
            faultTimer = 5 * 1000l;
        } else {
            faultTimer = 60 * 1000l;
        }

        // The countdown ticks every second only to keep isTimer60 true. onFinish clears the flag
        // and calls refresh, which reopens the fault dialog if the device still reports the fault.
        // The period is fixed here, so faultTimer must be set before this line.
        cdt = new CountDownTimer(faultTimer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isTimer60 = true;
            }

            @Override
            public void onFinish() {
                isTimer60 = false;
                // Redrawing at the end of the quiet period is what brings a persisting fault back
                // on screen without waiting for new device data.
                refresh();
            }
        };
        //---------------------------------------------------------------------

        try {
            // Any failure while loading the JSON or copying groups is caught and printed.
            // jsonObjectFunctions then stays null, and data keeps whichever groups were already
            // copied.
            jsonParser = new JsonParser();

            // 滚筒洗衣机
            if (model.getType() == 0x16) {
                // Drum washers use the rolling label file and up to eight groups, XA to XH. A
                // group that is missing from the application's function map is left out of data,
                // and its absence changes later behaviour: XG04 controls the memory button and
                // XD01 the rinse popup's layout.
                jsonObjectFunctions = (JsonObject) jsonParser.parse(getJson("RollingFunctions.json", this));
                if (getLibApplication().getFunctions().containsKey("XA")) {
                    data.put("XA", getLibApplication().getFunctions().get("XA"));
                }
                if (getLibApplication().getFunctions().containsKey("XB")) {
                    data.put("XB", getLibApplication().getFunctions().get("XB"));
                }
                if (getLibApplication().getFunctions().containsKey("XC")) {
                    data.put("XC", getLibApplication().getFunctions().get("XC"));
                }
                if (getLibApplication().getFunctions().containsKey("XD")) {
                    data.put("XD", getLibApplication().getFunctions().get("XD"));
                }
                if (getLibApplication().getFunctions().containsKey("XE")) {
                    data.put("XE", getLibApplication().getFunctions().get("XE"));
                }
                if (getLibApplication().getFunctions().containsKey("XF")) {
                    data.put("XF", getLibApplication().getFunctions().get("XF"));
                }
                if (getLibApplication().getFunctions().containsKey("XG")) {
                    data.put("XG", getLibApplication().getFunctions().get("XG"));
                }
                if (getLibApplication().getFunctions().containsKey("XH")) {
                    data.put("XH", getLibApplication().getFunctions().get("XH"));
                }
            }
            // 波轮洗衣机
            if (model.getType() == 0x19) {
                // Pulsator washers use their own label file and the groups XA, XO, XG, XP, XF and
                // XQ, copied in that order when present. The process and water level popups read
                // XO and XP directly from data.
                jsonObjectFunctions = (JsonObject) jsonParser.parse(getJson("PulsatorFunctions.json", this));
                if (getLibApplication().getFunctions().containsKey("XA")) {
                    data.put("XA", getLibApplication().getFunctions().get("XA"));
                }
                if (getLibApplication().getFunctions().containsKey("XO")) {
                    data.put("XO", getLibApplication().getFunctions().get("XO"));
                }
                if (getLibApplication().getFunctions().containsKey("XG")) {
                    data.put("XG", getLibApplication().getFunctions().get("XG"));
                }
                if (getLibApplication().getFunctions().containsKey("XP")) {
                    data.put("XP", getLibApplication().getFunctions().get("XP"));
                }
                if (getLibApplication().getFunctions().containsKey("XF")) {
                    data.put("XF", getLibApplication().getFunctions().get("XF"));
                }
                if (getLibApplication().getFunctions().containsKey("XQ")) {
                    data.put("XQ", getLibApplication().getFunctions().get("XQ"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //---------------------------------------------------------------------
        wheel = new WheelPopupWindowUtil(WasherActivity.this);

        // 设置水纹样式
        waveView.setShapeType(ShapeType.CIRCLE);
        waveView.setBorder(0, 0);
        waveView.setWaveColor(getResources().getColor(R.color.wash_wave), getResources().getColor(R.color.wash_wave2));
        // WaveHelper runs the wave animation on waveView. The refresh methods start it only in
        // running states and cancel it otherwise; onStop and onDestroy also cancel it.
        waveHelper = new WaveHelper(waveView);

        faultDialog = new FaultDialog(this);
        alertDialog = new AlertDialog(this);

        // This text fits every use of the dialog, because switchOff is the only place that shows
        // it.
        alertDialog.setContentText("确认退出当前洗衣并关机？");

        // 故障数据库
        daoConfig = new DbManager.DaoConfig().setDbName("washer_errors.db")
                .setDbDir(mContext.getFilesDir());
        // Opens washer_errors.db in the app's files directory. The refresh methods query CIMError,
        // DDError or PulsatorError rows from it by fault number.
        db = x.getDb(daoConfig);

        // The screen starts in the powered-on look, with the back button, off background and
        // power-on button hidden and the power-off layout shown. refresh replaces this look once
        // device state is known.
        backLayout.setVisibility(View.GONE);
        switchBg.setVisibility(View.GONE);
        switchOnView.setVisibility(View.GONE);
        switchLayout.setVisibility(View.VISIBLE);


        // More than six groups gets four columns, otherwise three. A drum washer with all eight
        // groups gets four columns, and a pulsator with its six groups gets three.
        if(data.size()>6){
            gridView.setNumColumns(4);
        }else{
            gridView.setNumColumns(3);
        }
    }

    /**
     * Each return to the screen sends the protocol's query command, then redraws at once from the
     * state that is already held, without waiting for the query's answer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (model instanceof RollingWasherCIM) {
            sendCmd(getCIMParser().query(), -1);
        } else if (model instanceof RollingWasherDD) {
            sendCmd(getDDParser().query(), -1);
        } else if (model instanceof PulsatorWasher) {
            sendCmd(getPulsatorParser().query(), -1);
        }
        // The redraw uses the state held now. If the device is offline it shows the off look and
        // closes popups and the fault dialog.
        refresh();
    }

    @Override
    public void addEvent() {
        //---------------------------------------------------------------------
        // 故障弹出框确认
        faultDialog.setOnDialogCallBackListener(new DialogCallBackListener<Object>() {
            // Confirming the fault dialog starts the quiet countdown. Until it finishes, the
            // refresh methods keep the dialog closed even if the fault persists, and the state
            // text is left as it was.
            @Override
            public void onPositiveListener(Object data) {
                isTimer60 = true;
                cdt.start();
            }

            @Override
            public void onNegativeListener() {
            }
        });
        //---------------------------------------------------------------------
        // 提示框点击事件
        alertDialog.setOnDialogCallBackListener(new DialogCallBackListener<Object>() {
            // Confirming the power-off question sends the power-off command right away, with the
            // protocol's off value.
            @Override
            public void onPositiveListener(Object data) {
                powerOff();
            }

            @Override
            public void onNegativeListener() {
            }
        });
        //---------------------------------------------------------------------
        // 设置功能列表监听
        gridView.setOnItemClickListener(new OnItemClickListener() {
            // Grid taps use the same gate as the buttons: the protocol's mutex check may refuse
            // the tap and show a message. Otherwise tempModel is rebuilt from the current state,
            // and the tap goes to the drum or pulsator handler according to the type code.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (model instanceof RollingWasherCIM) {
                    if (!cimMutex(view)) {
                        return;
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (!ddMutex(view)) {
                        return;
                    }
                } else if (model instanceof PulsatorWasher) {
                    if (!pulsatorMutex(view)) {
                        return;
                    }
                }
                // tempModel must be rebuilt before the handler runs, because the popups write into
                // it when they are confirmed. For CIM it is a fresh object rather than a copy of
                // model.
                cloneModel();
                if (model.getType() == 0x16) {
                    // 滚筒洗衣机
                    onItemClickRolling(view);
                } else if (model.getType() == 0x19) {
                    // 波轮洗衣机
                    onItemClickPulsator(view);
                }
            }
        });
    }

    /**
     * 滚筒洗衣机
     *
     * @param view
     */
    private void onItemClickRolling(View view) {
        // Each case builds the shared functions table from a config group or a fixed list: row 0
        // holds labels, row 1 holds "1" for selectable or "0" for greyed, and row 2 holds the
        // value sent. It then greys the entries the current program forbids and opens a popup
        // preselected with the current text. The confirm callback writes the chosen value into
        // tempModel and sends it. Callbacks read the functions field when they fire, not a copy.
        switch (view.getId()) {
            case R.id.program_layout:
                // 洗涤程序选项编辑
                childData = data.get("XA");
                // Column i comes from the i-th key of XA: its label comes from the JSON and its
                // value from the config. For the key XA01, the adapter also gets the name
                // washer_program_rolling_xa01.
                childKeys = childData.keySet().toArray();
                functions = new String[3][childData.size()];
                String[] functionNames = new String[childData.size()];

                for (int i = 0; i < childData.size(); i++) {
                    functions[0][i] = jsonObjectFunctions.get(childKeys[i].toString()).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = childData.get(childKeys[i].toString());
                    functionNames[i] = "washer_program_rolling_" + childKeys[i].toString().toLowerCase();
                }
                // getItemViewText(view) reads the text shown on the tapped cell, and that text is
                // passed as the current choice to preselect.
                wheel.showGridData("洗涤程序", getItemViewText(view), functions,
                        new WasherProgramAdapter(WasherActivity.this, functions, functionNames),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {

                                // which is the confirmed column, and its row 2 value becomes the
                                // CIM settingProgram. The other CIM fields keep the values the
                                // fresh tempModel was created with.
                                if (model instanceof RollingWasherCIM) {
                                    // 洗衣机CIM协议
                                    getCIMModel(tempModel).settingProgram = Integer.parseInt(functions[2][which]);
                                    sendControlDataCIM("正在切换洗涤程序");
                                } else if (model instanceof RollingWasherDD) {
                                    // 洗衣机DD协议
                                    getDDModel(tempModel).appoint = false;
                                    // A DD program change also clears any reservation (appoint
                                    // false, appointHour 0). It sends power 0, the value that
                                    // every DD setting change carries; only run, powerOn and
                                    // powerOff send other power values.
                                    getDDModel(tempModel).appointHour = 0;
                                    getDDModel(tempModel).washMode =Integer.parseInt(functions[2][which]);
                                    getDDModel(tempModel).power = 0;
                                    sendControlDataDD("正在切换洗涤程序");
                                }
                            }
                        });
                break;
            case R.id.option_layout:
                // 洗涤选项编辑
                childData = data.get("XB");
                // Option columns come from XB. The greying below compares label text, not item
                // codes, so a label renamed in the JSON escapes the rules.
                childKeys = childData.keySet().toArray();
                functions = new String[3][childData.size()];
                for (int i = 0; i < childData.size(); i++) {
                    functions[0][i] = jsonObjectFunctions.get(childKeys[i].toString()).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = childData.get(childKeys[i].toString());
                }
                if (model instanceof RollingWasherCIM) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // CIM program 7 greys 省时 and 强力. Programs 8, 9 and 15 also grey 标准.
                        // Programs 11 and 16 grey only 省时. Any other program leaves every option
                        // open.
                        if (getCIMModel().settingProgram == 7) {
                            if (functions[0][i].equals("省时") || functions[0][i].equals("强力")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 8 || getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                            if (functions[0][i].equals("省时") || functions[0][i].equals("标准") || functions[0][i].equals("强力")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 11 || getCIMModel().settingProgram == 16) {
                            if (functions[0][i].equals("省时")) {
                                functions[1][i] = "0";
                            }
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // DD washMode 1 greys 省时 and 强力. Modes 11 and 17 grey 省时. Modes 13, 14 and
                        // 16 grey all three of 省时, 标准 and 强力.
                        if (getDDModel().washMode == 1) {
                            if (functions[0][i].equals("省时") || functions[0][i].equals("强力")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 11 || getDDModel().washMode == 17) {
                            if (functions[0][i].equals("省时")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 13 || getDDModel().washMode == 14 || getDDModel().washMode == 16) {
                            if (functions[0][i].equals("省时") || functions[0][i].equals("标准") || functions[0][i].equals("强力")) {
                                functions[1][i] = "0";
                            }
                        }
                    }
                }
                wheel.showGridData("洗涤选项", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {

                                // When XB holds a single option labelled 强力, the CIM popup acts as
                                // a toggle: a reported washOption of 3 sends 2, and any other
                                // value sends 3. With more options, the chosen column's value is
                                // sent.
                                if (model instanceof RollingWasherCIM) {
                                    // 洗衣机CIM协议
                                    // 只有"强力"一个单独设置选项
                                    if (functions[0].length == 1 && value.equals("强力")) {
                                        if (getCIMModel().washOption == 3) {
                                            getCIMModel(tempModel).washOption = 2;
                                        } else {
                                            getCIMModel(tempModel).washOption = 3;
                                        }
                                    } else {
                                        getCIMModel(tempModel).washOption = Integer.parseInt(functions[2][which]);
                                    }

                                    sendControlDataCIM("正在切换洗涤选项");
                                } else if (model instanceof RollingWasherDD) {
                                    // 洗衣机DD协议

                                    getDDModel(tempModel).power = 0;
                                    // DD options are three flags sent one-hot: all three are
                                    // cleared first, and the chosen label sets one. Choosing 强力
                                    // while the device already reports strong sets standard
                                    // instead, so the same item toggles. A label outside the three
                                    // sends all flags false.
                                    getDDModel(tempModel).washingTimeSaving = false;
                                    getDDModel(tempModel).washNormal = false;
                                    getDDModel(tempModel).washStrong = false;

                                    if (value.equals("省时")) {
                                        getDDModel(tempModel).washingTimeSaving = true;
                                    } else if (value.equals("标准")) {
                                        getDDModel(tempModel).washNormal = true;
                                    } else if (value.equals("强力")) {
                                        if (getDDModel().washStrong) {
                                            getDDModel(tempModel).washNormal = true;
                                        } else {
                                            getDDModel(tempModel).washStrong = true;
                                        }
                                    }

                                    sendControlDataDD("正在切换洗涤选项");
                                }
                            }
                        });
                break;
            case R.id.count_layout:
                // 漂洗次数编辑
                childData = data.get("XD");
                childKeys = childData.keySet().toArray();
                // The rinse case has two shapes, chosen by whether XD holds XD01. With XD01, the
                // items are absolute rinse counts sent as rinseCount. Without it, they are extra
                // rinses (取消, +1, +2, +3) sent as addRinseCount or as flags.
                functions = new String[3][childData.size()];
                for (int i = 0; i < childData.size(); i++) {
                    functions[0][i] = jsonObjectFunctions.get(childKeys[i].toString()).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = childData.get(childKeys[i].toString());
                }

                // The XD01 check runs after the table is built, so both shapes use the same config
                // columns and differ only in greying, preselection and what is sent.
                if (childData.containsKey("XD01")) {
                    if (model instanceof RollingWasherCIM) {
                        for (int i = 0; i < functions[0].length; i++) {
                            // CIM programs 9 and 15 grey the counts 1 to 5, and program 10 greys
                            // every count except 2. Labels outside 1 to 5 stay open in every
                            // program.
                            if (getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                                if (functions[0][i].equals("1") || functions[0][i].equals("2") ||
                                        functions[0][i].equals("3") || functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                    functions[1][i] = "0";
                                }
                            } else if (getCIMModel().settingProgram == 10) {
                                if (functions[0][i].equals("1") || functions[0][i].equals("3") ||
                                        functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                    functions[1][i] = "0";
                                }
                            }
                        }
                        // The reported rinseCount, as text, is the preselection. The callback
                        // sends the chosen column's value as rinseCount.
                        wheel.showGridData("漂洗次数", getCIMModel().rinseCount + "", functions,
                                new WasherOptionAdapter(WasherActivity.this, functions),
                                new PopupCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(int which, String value) {
                                        // 洗衣机CIM协议
                                        getCIMModel(tempModel).rinseCount = Integer.parseInt(functions[2][which]);
                                        sendControlDataCIM("正在修改漂洗次数");
                                    }
                                });
                    } else if (model instanceof RollingWasherDD) {
                        for (int i = 0; i < functions[0].length; i++) {
                            // For each column, the washMode rule and the two model-name rules all
                            // run, and each can only grey entries. A count is therefore open only
                            // if none of them greys it. Example: washMode 11 on one of the first
                            // four listed models greys 1 and 5, while the general rule adds
                            // nothing.
                            if (getDDModel().washMode == 13 || getDDModel().washMode == 16) {
                                if (functions[0][i].equals("1") || functions[0][i].equals("2") ||
                                        functions[0][i].equals("3") || functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                    functions[1][i] = "0";
                                }
                            } else if (getDDModel().washMode == 12) {
                                if (functions[0][i].equals("1") || functions[0][i].equals("3") ||
                                        functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                    functions[1][i] = "0";
                                }
                            }
                            // 机型：F901416NDiA，F901416LDiB，F101407LDiC，F101416LDiB
                            if (modelName.equals("F901416NDiA") || modelName.equals("F901416LDiB") || modelName.equals("F101407LDiC") || modelName.equals("F101416LDiB")) {
                                // For the first four listed models, washMode 2, 3, 5 and 9 grey 5;
                                // mode 4 greys 1; modes 8, 10 and 14 grey 4 and 5; and mode 11
                                // greys 1 and 5.
                                if (getDDModel().washMode == 2 || getDDModel().washMode == 3 || getDDModel().washMode == 5 || getDDModel().washMode == 9) {
                                    if (functions[0][i].equals("5")) {
                                        functions[1][i] = "0";
                                    }
                                } else if (getDDModel().washMode == 4) {
                                    if (functions[0][i].equals("1")) {
                                        functions[1][i] = "0";
                                    }
                                } else if(getDDModel().washMode==8||getDDModel().washMode==10||getDDModel().washMode==14){
                                    if (functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                        functions[1][i] = "0";
                                    }
                                }else if(getDDModel().washMode==11){
                                    if(functions[0][i].equals("1") || functions[0][i].equals("5")){
                                        functions[1][i] = "0";
                                    }
                                }
                            }
                            // 机型：F101416LDHiB，F101408LDHiC
                            if (modelName.equals("F101416LDHiB") || modelName.equals("F101408LDHiC")) {
                                // For the other two listed models, washMode 11 greys 1 and 5, and
                                // modes 8, 9, 14 and 17 grey 4 and 5.
                                if(getDDModel().washMode==11){
                                    if(functions[0][i].equals("1") || functions[0][i].equals("5")){
                                        functions[1][i] = "0";
                                    }
                                }else if(getDDModel().washMode==8||getDDModel().washMode==9||getDDModel().washMode==14||getDDModel().washMode==17){
                                    if (functions[0][i].equals("4") || functions[0][i].equals("5")) {
                                        functions[1][i] = "0";
                                    }
                                }
                            }
                        }
                        // Same preselection and send as the CIM branch, with power 0 added as in
                        // every DD setting change.
                        wheel.showGridData("漂洗次数", getDDModel().rinseCount + "", functions,
                                new WasherOptionAdapter(WasherActivity.this, functions),
                                new PopupCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(int which, String value) {
                                        // 洗衣机DD协议
                                        getDDModel(tempModel).power = 0;
                                        getDDModel(tempModel).rinseCount = Integer.parseInt(functions[2][which]);
                                        sendControlDataDD("正在修改漂洗次数");
                                    }
                                });
                    }
                } else {
                    if (model instanceof RollingWasherCIM) {
                        for (int i = 0; i < functions[0].length; i++) {
                            // CIM programs 9, 10 and 15 grey every extra-rinse entry, including
                            // 取消.
                            if (getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 10 || getCIMModel().settingProgram == 15) {
                                if (functions[0][i].equals("取消") || functions[0][i].equals("+1") ||
                                        functions[0][i].equals("+2") || functions[0][i].equals("+3")) {
                                    functions[1][i] = "0";
                                }
                            }
                        }

                        // addRinseCount includes the base rinse: 1 shows 取消 and n shows +(n-1). A
                        // reported value of 3 therefore preselects +2.
                        String rinseCount = "取消";

                        if (getCIMModel().addRinseCount != 1) {
                            rinseCount = "+" + (getCIMModel().addRinseCount - 1);
                        }

                        wheel.showGridData("漂洗次数", rinseCount, functions,
                                new WasherOptionAdapter(WasherActivity.this, functions),
                                new PopupCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(int which, String value) {

                                        String showText = "正在修改漂洗次数";

                                        // Column 0 is taken as the cancel entry, so its confirm
                                        // shows the cancel text. The addRinseCount sent is still
                                        // that column's configured value.
                                        if (which == 0) {
                                            showText = "正在取消漂洗次数";
                                        }

                                        getCIMModel(tempModel).addRinseCount = Integer.parseInt(functions[2][which]);
                                        sendControlDataCIM(showText);
                                    }
                                });
                    } else if (model instanceof RollingWasherDD) {
                        for (int i = 0; i < functions[0].length; i++) {
                            // DD washMode 12, 13 and 16 grey every extra-rinse entry, including
                            // 取消.
                            if (getDDModel().washMode == 12 || getDDModel().washMode == 13 || getDDModel().washMode == 16) {
                                if (functions[0][i].equals("取消") || functions[0][i].equals("+1") ||
                                        functions[0][i].equals("+2") || functions[0][i].equals("+3")) {
                                    functions[1][i] = "0";
                                }
                            }
                        }

                        String rinseCount = "取消";

                        // rinse1 to rinse3 are one-hot flags. The preselection shows +n only when
                        // exactly flag n is set; any other mix, including no flag set, shows 取消.
                        if (getDDModel().rinse1 && (!getDDModel().rinse2) && (!getDDModel().rinse3)) {
                            rinseCount = "+1";
                        } else if ((!getDDModel().rinse1) && getDDModel().rinse2 && (!getDDModel().rinse3)) {
                            rinseCount = "+2";
                        } else if ((!getDDModel().rinse1) && (!getDDModel().rinse2) && getDDModel().rinse3) {
                            rinseCount = "+3";
                        }

                        wheel.showGridData("漂洗次数", rinseCount, functions,
                                new WasherOptionAdapter(WasherActivity.this, functions),
                                new PopupCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(int which, String value) {

                                        String showText = "正在取消漂洗次数";

                                        // All three flags are cleared first, and the label sets at
                                        // most one. 取消 therefore sends all flags false with the
                                        // cancel text.
                                        getDDModel(tempModel).power = 0;
                                        getDDModel(tempModel).rinse1 = false;
                                        getDDModel(tempModel).rinse2 = false;
                                        getDDModel(tempModel).rinse3 = false;

                                        if (value.equals("+1")) {
                                            getDDModel(tempModel).rinse1 = true;
                                            showText = "正在修改漂洗次数";
                                        } else if (value.equals("+2")) {
                                            getDDModel(tempModel).rinse2 = true;
                                            showText = "正在修改漂洗次数";
                                        } else if (value.equals("+3")) {
                                            getDDModel(tempModel).rinse3 = true;
                                            showText = "正在修改漂洗次数";
                                        }

                                        sendControlDataDD(showText);
                                    }
                                });
                    }
                }
                break;
            case R.id.attach_layout:
                // 附加功能编辑
                childData = data.get("XG");
                childKeys = childData.keySet().toArray();
                // Only XG01, XG02, XG03 and XG05 become attach items, in config order; XG04 is
                // left to the memory button. Row 2 is a placeholder 1, because the attach popup
                // reports its own values through value[0].
                List<String> cacheData = new ArrayList<String>();

                for (int i = 0; i < childData.size(); i++) {
                    if (childKeys[i].toString().equals("XG01") || childKeys[i].toString().equals("XG02") ||
                            childKeys[i].toString().equals("XG03") || childKeys[i].toString().equals("XG05")) {
                        cacheData.add(childKeys[i].toString());

                    }
                }

                functions = new String[3][cacheData.size()];
                for (int i = 0; i < cacheData.size(); i++) {
                    // Labels come from the JSON by the filtered codes, so the greying below again
                    // matches on label text such as 预洗 and 烘干.
                    functions[0][i] = jsonObjectFunctions.get(cacheData.get(i)).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = "1";
                }

                if (model instanceof RollingWasherCIM) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // CIM programs 5, 6, 7 and 11 grey 预洗, and 11 also greys 烘干. Programs 8,
                        // 9, 12, 13 and 14 grey 预洗 and 浸泡. Programs 10, 15 and 16 grey those two
                        // and 防皱, and 10 also greys 烘干.
                        if (getCIMModel().settingProgram == 7 || getCIMModel().settingProgram == 6 || getCIMModel().settingProgram == 5 || getCIMModel().settingProgram == 11) {
                            if (functions[0][i].equals("预洗")) {
                                functions[1][i] = "0";
                            }

                            if ((getCIMModel().settingProgram == 11) && functions[0][i].equals("烘干")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 12 || getCIMModel().settingProgram == 13 ||
                                getCIMModel().settingProgram == 14 || getCIMModel().settingProgram == 8 || getCIMModel().settingProgram == 9) {
                            // 下列程序不可以选预洗，浸泡
                            if (functions[0][i].equals("预洗") || functions[0][i].equals("浸泡")) {
                                functions[1][i] = "0";
                            }

                        } else if (getCIMModel().settingProgram == 10 || getCIMModel().settingProgram == 15 || getCIMModel().settingProgram == 16) {
                            if (functions[0][i].equals("预洗") || functions[0][i].equals("浸泡") || functions[0][i].equals("防皱")) {
                                functions[1][i] = "0";
                            }

                            if ((getCIMModel().settingProgram == 10) && functions[0][i].equals("烘干")) {
                                functions[1][i] = "0";
                            }
                        }

                        // 免脱水或有烘干时，不能选择防皱模式
                        if (((getCIMModel().dewateringSpeed == 1) || (getCIMModel().dryParameter >= 2)) && (functions[0][i].equals("防皱"))) {
                            // dewateringSpeed 1, or any dryParameter from 2 up, greys 防皱. Code 1
                            // is the 取消 entry of the CIM dryer table below, so any chosen drying
                            // counts.
                            functions[1][i] = "0";
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // DD washMode 1, 2, 3 and 11 grey 预洗, and 11 also greys 烘干. Modes 8, 9,
                        // 10, 13 and 14 grey 预洗 and 浸泡. Modes 12, 16 and 17 grey those two and 防皱,
                        // and 12 also greys 烘干.
                        if (getDDModel().washMode == 1 || getDDModel().washMode == 2 || getDDModel().washMode == 3 || getDDModel().washMode == 11) {
                            if (functions[0][i].equals("预洗")) {
                                functions[1][i] = "0";
                            }

                            if ((getDDModel().washMode == 11) && functions[0][i].equals("烘干")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 8 || getDDModel().washMode == 9 ||
                                getDDModel().washMode == 10 || getDDModel().washMode == 13 || getDDModel().washMode == 14) {
                            // 下列程序不可以选预洗，浸泡
                            if (functions[0][i].equals("预洗") || functions[0][i].equals("浸泡")) {
                                functions[1][i] = "0";
                            }

                        } else if (getDDModel().washMode == 12 || getDDModel().washMode == 16 || getDDModel().washMode == 17) {
                            if (functions[0][i].equals("预洗") || functions[0][i].equals("浸泡") || functions[0][i].equals("防皱")) {
                                functions[1][i] = "0";
                            }

                            if ((getDDModel().washMode == 12) && functions[0][i].equals("烘干")) {
                                functions[1][i] = "0";
                            }
                        }

                        // 免脱水或有烘干时，不能选择防皱模式
                        if (((getDDModel().dewateringSpeed == 1) || (getDDModel().dryParameter != 0)) && (functions[0][i].equals("防皱"))) {
                            // In the DD dryer table, code 0 is 取消. Any non-zero dryParameter, or
                            // dewateringSpeed 1, therefore greys 防皱.
                            functions[1][i] = "0";
                        }
                    }
                }

                // showWasherAttach receives model for the current states and reports which item
                // was confirmed. which 3 opens the dryer grid, and 0 to 2 set prewash, soak and
                // anti-wrinkle from value[0]. value[1] is used as the progress text.
                wheel.showWasherAttach("附加功能", model, functions,
                        new PopupCallBack<String[]>() {
                            @Override
                            public void onPositiveButton(int which, String[] value) {

                                if (model instanceof RollingWasherCIM) {
                                    // CIM协议
                                    if (which == 3) {
                                        // 烘干项
                                        functions = new String[3][10];
                                        // A second, fixed table replaces functions for the dryer
                                        // grid. Row 2 holds the CIM dryer codes, so 标准 sends 2, 高温
                                        // sends 11 and 取消 sends 1.
                                        functions[0] = new String[]{"取消", "低温", "标准", "高温", "熨烫", "定时30分", "定时60分", "定时90分", "定时120分", "定时150分"};
                                        functions[1] = new String[]{"1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
                                        functions[2] = new String[]{"1", "9", "2", "11", "8", "3", "4", "5", "6", "7"};

                                        // 该程序下不可选取消
                                        if (getCIMModel().settingProgram == 15 || getCIMModel().settingProgram == 16) {
                                            // Programs 15 and 16 grey 取消, so drying can be changed
                                            // but not removed in them.
                                            functions[1][0] = "0";
                                        }

                                        // The chain below maps the reported dryParameter back to
                                        // its label for the preselection. A code that is not in
                                        // the table, such as 10, leaves the preselection empty.
                                        String dryText = "";
                                        // 判定当前洗护程序的烘干工况
                                        if (getCIMModel().dryParameter == 1) {
                                            dryText = "取消";
                                        } else if (getCIMModel().dryParameter == 9) {
                                            dryText = "低温";
                                        } else if (getCIMModel().dryParameter == 2) {
                                            dryText = "标准";
                                        } else if (getCIMModel().dryParameter == 11) {
                                            dryText = "高温";
                                        } else if (getCIMModel().dryParameter == 8) {
                                            dryText = "熨烫";
                                        } else if (getCIMModel().dryParameter == 3) {
                                            dryText = "定时30分";
                                        } else if (getCIMModel().dryParameter == 4) {
                                            dryText = "定时60分";
                                        } else if (getCIMModel().dryParameter == 5) {
                                            dryText = "定时90分";
                                        } else if (getCIMModel().dryParameter == 6) {
                                            dryText = "定时120分";
                                        } else if (getCIMModel().dryParameter == 7) {
                                            dryText = "定时150分";
                                        }

                                        // The nested callback reads the ten-column dryer table,
                                        // because functions was reassigned before this popup
                                        // opened.
                                        wheel.showGridData("烘干", dryText, functions,
                                                new WasherOptionAdapter(mContext, functions),
                                                new PopupCallBack<String>() {
                                                    @Override
                                                    public void onPositiveButton(int which, String value) {
                                                        // 设置烘干工况
                                                        getCIMModel(tempModel).dryParameter = Integer.parseInt(functions[2][which]);

                                                        sendControlDataCIM("正在设置烘干");
                                                    }
                                                });
                                    } else {
                                        // 预洗、浸泡、防皱

                                        if (which == 0) {
                                            // 预洗
                                            getCIMModel(tempModel).preWash = Integer.parseInt(value[0]);
                                        } else if (which == 1) {
                                            // 浸泡
                                            getCIMModel(tempModel).immersionStatus = Integer.parseInt(value[0]);
                                        } else if (which == 2) {
                                            // 防皱
                                            getCIMModel(tempModel).wrinkleStatus = Integer.parseInt(value[0]);
                                        }

                                        // CIM stores these three settings as integers, so value[0]
                                        // is parsed. The DD branch below stores them as booleans,
                                        // true when value[0] equals 1.
                                        sendControlDataCIM(value[1]);
                                    }
                                } else if (model instanceof RollingWasherDD) {
                                    // DD协议
                                    if (which == 3) {
                                        // 烘干项
                                        functions = new String[3][10];
                                        functions[0] = new String[]{"取消", "低温", "标准", "高温", "熨烫", "定时30分", "定时60分", "定时90分", "定时120分", "定时150分"};
                                        functions[1] = new String[]{"1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
                                        // DD dryer codes differ from CIM: 取消 is 0 and most labels
                                        // are one lower. So 标准 sends 1, 高温 sends 10 and 熨烫 sends
                                        // 7.
                                        functions[2] = new String[]{"0", "8", "1", "10", "7", "2", "3", "4", "5", "6"};

                                        // washMode 16 and 17 grey 取消 in the dryer grid, matching
                                        // the CIM rule for programs 15 and 16.
                                        if (getDDModel().washMode == 16 || getDDModel().washMode == 17) {
                                            // 该程序下不可选取消
                                            functions[1][0] = "0";
                                        }

                                        // A DD code that is not in the table, such as 9, leaves
                                        // the preselection empty.
                                        String dryText = "";
                                        // 判定当前洗护程序的烘干工况
                                        if (getDDModel().dryParameter == 0) {
                                            dryText = "取消";
                                        } else if (getDDModel().dryParameter == 8) {
                                            dryText = "低温";
                                        } else if (getDDModel().dryParameter == 1) {
                                            dryText = "标准";
                                        } else if (getDDModel().dryParameter == 10) {
                                            dryText = "高温";
                                        } else if (getDDModel().dryParameter == 7) {
                                            dryText = "熨烫";
                                        } else if (getDDModel().dryParameter == 2) {
                                            dryText = "定时30分";
                                        } else if (getDDModel().dryParameter == 3) {
                                            dryText = "定时60分";
                                        } else if (getDDModel().dryParameter == 4) {
                                            dryText = "定时90分";
                                        } else if (getDDModel().dryParameter == 5) {
                                            dryText = "定时120分";
                                        } else if (getDDModel().dryParameter == 6) {
                                            dryText = "定时150分";
                                        }

                                        wheel.showGridData("烘干", dryText, functions,
                                                new WasherOptionAdapter(mContext, functions),
                                                new PopupCallBack<String>() {
                                                    @Override
                                                    public void onPositiveButton(int which, String value) {
                                                        // 设置烘干工况
                                                        getDDModel(tempModel).power = 0;
                                                        // The chosen column's code becomes dryParameter, and
                                                        // power 0 marks the packet as a setting change.
                                                        getDDModel(tempModel).dryParameter = Integer.parseInt(functions[2][which]);

                                                        sendControlDataDD("正在设置烘干");
                                                    }
                                                });
                                    } else {
                                        // 预洗、浸泡、防皱

                                        if (which == 0) {
                                            // 预洗
                                            getDDModel(tempModel).preWash = value[0].equals("1");
                                        } else if (which == 1) {
                                            // 浸泡
                                            getDDModel(tempModel).immersionMode = value[0].equals("1");
                                        } else if (which == 2) {
                                            // 防皱
                                            getDDModel(tempModel).wrinkleMode = value[0].equals("1");
                                        }

                                        // power 0 is set after the chosen flag, so the packet is a
                                        // plain setting change whichever item was confirmed.
                                        getDDModel(tempModel).power = 0;

                                        sendControlDataDD(value[1]);
                                    }
                                }
                            }
                        });
                break;
            case R.id.appointment_layout:
                // 预约编辑
                childData = data.get("XF");

                // Models outside the six listed names get reservations of 3 to 24 hours (23
                // columns), and the listed ones stop at 19 hours (18 columns). Column 0 is 取消 in
                // both tables.
                if (!modelName.equals("F901416NDiA") && !modelName.equals("F901416LDiB") && !modelName.equals("F101407LDiC") &&
                       !modelName.equals("F101416LDHiB") && !modelName.equals("F101416LDiB") && !modelName.equals("F101408LDHiC")) {
                    functions = new String[][]{
                            {"取消", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时","10小时", "11小时", "12小时",
                             "13小时", "14小时","15小时", "16小时", "17小时", "18小时", "19小时","20小时","21小时","22小时","23小时","24小时", },

                            {"1", "1", "1", "1", "1", "1", "1", "1","1", "1", "1", "1", "1","1", "1", "1", "1", "1","1","1","1","1","1",},

                            {"0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12","13", "14", "15", "16", "17", "18", "19","20","21","22","23","24"},
                    };
                } else {
                    functions = new String[][]{
                            {"取消", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时",
                                    "15小时", "16小时", "17小时", "18小时", "19小时"},

                            {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"},

                            {"0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"},
                    };
                }


                if (model instanceof RollingWasherCIM) {
                    // CIM encodes no reservation as 255 in column 0, overriding the table's 0.
                    // Program 10 then greys every column.
                    functions[2][0] = "255";

                    if (getCIMModel().settingProgram == 10) {
                        for (int i = 0; i < functions[1].length; i++) {
                            functions[1][i] = "0";
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    // DD keeps 0 for no reservation. washMode 12 greys every column.
                    functions[2][0] = "0";

                    if (getDDModel().washMode == 12) {
                        for (int i = 0; i < functions[1].length; i++) {
                            functions[1][i] = "0";
                        }
                    }
                }

                wheel.showGridData("预约", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {
                                String showText = "正在设置预约时间";

                                if (model instanceof RollingWasherCIM) {
                                    // The chosen column's hours, or 255 for 取消, become
                                    // appointHour.
                                    getCIMModel(tempModel).appointHour = Integer.parseInt(functions[2][which]);
                                    sendControlDataCIM(showText);
                                } else if (model instanceof RollingWasherDD) {
                                    // DD also sends an explicit appoint flag: false for column 0
                                    // and true otherwise. appointHour carries the column's value,
                                    // which is 0 on cancel.
                                    getDDModel(tempModel).power = 0;

                                    if (which == 0) {
                                        //取消预约
                                        getDDModel(tempModel).appoint = false;
                                    } else {
                                        //预约
                                        getDDModel(tempModel).appoint = true;
                                    }
                                    getDDModel(tempModel).appointHour = Integer.parseInt(functions[2][which]);
                                    sendControlDataDD(showText);
                                }
                            }
                        });
                break;
            case R.id.temperature_layout:
                // 温度编辑
                childData = data.get("XC");
                // Temperature uses a fixed five-column table with values 1 to 5 in label order.
                // The XC group is fetched but not used to build the table.
                functions = new String[][]{
                        {"冷水", "30℃", "40℃", "60℃", "96℃"},
                        {"1", "1", "1", "1", "1"},
                        {"1", "2", "3", "4", "5"},
                };

                if (model instanceof RollingWasherCIM) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // CIM programs 7 and 10 leave only 60℃. Programs 2, 5, 6, 11, 12, 13, 14
                        // and 16 grey 60℃ and 96℃. Program 4 greys 冷水 and 30℃, program 3 greys
                        // 96℃, and programs 8, 9 and 15 grey all five.
                        if (getCIMModel().settingProgram == 7 || getCIMModel().settingProgram == 10) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")
                                    || functions[0][i].equals("40℃") || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 6 || getCIMModel().settingProgram == 5 ||
                                getCIMModel().settingProgram == 2 || getCIMModel().settingProgram == 14 || getCIMModel().settingProgram == 13 ||
                                getCIMModel().settingProgram == 12 || getCIMModel().settingProgram == 11 || getCIMModel().settingProgram == 16) {
                            if (functions[0][i].equals("60℃") || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 4) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 3) {
                            if (functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 8 || getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")
                                    || functions[0][i].equals("40℃") || functions[0][i].equals("60℃")
                                    || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // DD washMode 1 and 12 leave only 60℃. Modes 2, 3, 6, 8, 9, 10, 11 and 17
                        // grey 60℃ and 96℃. Mode 4 greys 冷水 and 30℃, mode 5 greys 96℃, and modes
                        // 13, 14 and 16 grey all five.
                        if (getDDModel().washMode == 1 || getDDModel().washMode == 12) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")
                                    || functions[0][i].equals("40℃") || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 2 || getDDModel().washMode == 3 ||
                                getDDModel().washMode == 6 || getDDModel().washMode == 8 || getDDModel().washMode == 9 ||
                                getDDModel().washMode == 10 || getDDModel().washMode == 11 || getDDModel().washMode == 17) {
                            if (functions[0][i].equals("60℃") || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 4) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 5) {
                            if (functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 13 || getDDModel().washMode == 14 || getDDModel().washMode == 16) {
                            if (functions[0][i].equals("冷水") || functions[0][i].equals("30℃")
                                    || functions[0][i].equals("40℃") || functions[0][i].equals("60℃")
                                    || functions[0][i].equals("96℃")) {
                                functions[1][i] = "0";
                            }
                        }
                    }
                }

                wheel.showGridData("温度", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {
                                String showText = "正在修改温度";

                                if (model instanceof RollingWasherCIM) {
                                    // CIM协议
                                    getCIMModel(tempModel).temperature = Integer.parseInt(functions[2][which]);
                                    sendControlDataCIM(showText);
                                } else if (model instanceof RollingWasherDD) {
                                    // DD协议
                                    getDDModel(tempModel).power = 0;
                                    // DD sends the same 1 to 5 value as heatTemperature, while CIM
                                    // uses the temperature field.
                                    getDDModel(tempModel).heatTemperature = Integer.parseInt(functions[2][which]);
                                    sendControlDataDD(showText);
                                }
                            }
                        });
                break;
            case R.id.rpm_layout:
                // 脱水转速编辑
                childData = data.get("XE");
                childKeys = childData.keySet().toArray();
                // Spin speeds come from XE, and each rule below compares label text. A speed is
                // greyed only if its label matches exactly, for example 1000.
                functions = new String[3][childData.size()];
                for (int i = 0; i < childData.size(); i++) {
                    functions[0][i] = jsonObjectFunctions.get(childKeys[i].toString()).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = childData.get(childKeys[i].toString());
                }
                if (model instanceof RollingWasherCIM) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // The CIM program rule runs first. Programs 2, 5, 6, 11, 12, 13 and 14
                        // grey 1000 and 1400; 4 and 7 grey 1400; 10 greys 免脱水, 400, 1000 and 1400;
                        // and 15 and 16 grey 免脱水, 400 and 800.
                        if (getCIMModel().settingProgram == 2 || getCIMModel().settingProgram == 6 ||
                                getCIMModel().settingProgram == 13 || getCIMModel().settingProgram == 14 ||
                                getCIMModel().settingProgram == 5 || getCIMModel().settingProgram == 12 ||
                                getCIMModel().settingProgram == 11) {
                            if (functions[0][i].equals("1000") || functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 4 || getCIMModel().settingProgram == 7) {
                            if (functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 10) {
                            if (functions[0][i].equals("免脱水") || functions[0][i].equals("400") ||
                                    functions[0][i].equals("1000") || functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getCIMModel().settingProgram == 15 || getCIMModel().settingProgram == 16) {
                            if (functions[0][i].equals("免脱水") || functions[0][i].equals("400") || functions[0][i].equals("800")) {
                                functions[1][i] = "0";
                            }
                        }

                        // 有烘干时只可选1000和1400
                        int dryParameter = getCIMModel().dryParameter;
                        // The drying rule runs after the program rule and overrides it: with any
                        // drying (code 2 up), only 1000 and 1400 are open. Example: program 2
                        // greys both speeds, but with dryParameter 2 they reopen and every other
                        // speed is greyed.
                        if (dryParameter >= 2) {
                            if (functions[0][i].equals("1000")) {
                                functions[1][i] = "1";
                            } else if (functions[0][i].equals("1400")) {
                                functions[1][i] = "1";
                            } else {
                                functions[1][i] = "0";
                            }
                        }

                        // The 取消 rule runs last. Program 15 reopens 取消 even when drying greyed it,
                        // and every other program greys it.
                        if(getCIMModel().settingProgram==15){
                            // 该程序下可选取消
                            if(functions[0][i].equals("取消")){
                               functions[1][i] ="1" ;
                            }
                        }else{
                            // 其余程序不可选取消
                            if(functions[0][i].equals("取消")){
                                functions[1][i] ="0" ;
                            }
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    for (int i = 0; i < functions[0].length; i++) {
                        // DD washMode 1, 4 and 5 grey 1400. Modes 2, 3, 6, 8, 9, 10 and 11 grey
                        // 1000 and 1400. Mode 12 greys 免脱水, 400, 1000 and 1400, and modes 16 and
                        // 17 grey 免脱水, 400 and 800.
                        if (getDDModel().washMode == 1 || getDDModel().washMode == 4 || getDDModel().washMode == 5) {
                            if (functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 2 || getDDModel().washMode == 3 || getDDModel().washMode == 6 ||
                                getDDModel().washMode == 8 || getDDModel().washMode == 9 || getDDModel().washMode == 10 || getDDModel().washMode == 11) {
                            if (functions[0][i].equals("1000") || functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 12) {
                            if (functions[0][i].equals("免脱水") || functions[0][i].equals("400") ||
                                    functions[0][i].equals("1000") || functions[0][i].equals("1400")) {
                                functions[1][i] = "0";
                            }
                        } else if (getDDModel().washMode == 16 || getDDModel().washMode == 17) {
                            if (functions[0][i].equals("免脱水") || functions[0][i].equals("400") || functions[0][i].equals("800")) {
                                functions[1][i] = "0";
                            }
                        }

                        // 有烘干时只可选1000和1400
                        int dryParameter = getDDModel().dryParameter;
                        // The same override as for CIM, except that DD counts drying as any
                        // non-zero dryParameter.
                        if (dryParameter != 0) {
                            if (functions[0][i].equals("1000")) {
                                functions[1][i] = "1";
                            } else if (functions[0][i].equals("1400")) {
                                functions[1][i] = "1";
                            } else {
                                functions[1][i] = "0";
                            }
                        }

                        // 该程序下可选取消
                        if(getDDModel().washMode==16){
                            // Only washMode 16 reaches this branch. 取消 is reopened here, after the
                            // drying rule may have greyed it.
                            if(functions[0][i].equals("取消")){
                                functions[1][i] ="1" ;
                            }
                        }else{// 其余程序不可选取消
                            if(functions[0][i].equals("取消")){
                                functions[1][i] ="0" ;
                            }
                        }
                    }
                }

                wheel.showGridData("脱水转速", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {
                                String showText = "正在修改脱水转速";

                                if (model instanceof RollingWasherCIM) {
                                    // CIM协议
                                    getCIMModel(tempModel).dewateringSpeed = Integer.parseInt(functions[2][which]);
                                    sendControlDataCIM(showText);
                                } else if (model instanceof RollingWasherDD) {
                                    // DD协议
                                    getDDModel(tempModel).power = 0;

                                    // Choosing 免脱水 also clears wrinkleMode, matching the rule that
                                    // no spin greys 防皱.
                                    if (value.equals("免脱水")) {
                                        // 取消防皱模式
                                        getDDModel(tempModel).wrinkleMode = false;
                                    }

                                    getDDModel(tempModel).dewateringSpeed = Integer.parseInt(functions[2][which]);

                                    sendControlDataDD(showText);
                                }
                            }
                        });
                break;
            case R.id.sound_layout:
                // 声音开关设置
                if (model instanceof RollingWasherCIM) {
                    // CIM silence toggles between 1 and 2 based on the reported value. Any other
                    // reported value sends nothing, though tempModel has already been rebuilt.
                    if (getCIMModel().silence == 1) {
                        getCIMModel(tempModel).silence = 2;
                        sendControlDataCIM("正在关闭声音");
                    } else if (getCIMModel().silence == 2) {
                        getCIMModel(tempModel).silence = 1;
                        sendControlDataCIM("正在开启声音");
                    }
                } else if (model instanceof RollingWasherDD) {
                    getDDModel(tempModel).power = 0;
                    // DD flips voiceOff from the reported value and always sends, with power 0.
                    if (getDDModel().voiceOff) {
                        getDDModel(tempModel).voiceOff = false;
                        sendControlDataDD("正在开启声音");
                    } else {
                        getDDModel(tempModel).voiceOff = true;
                        sendControlDataDD("正在关闭声音");
                    }
                }

                break;
        }
    }

    /**
     * 波轮洗衣机
     *
     * @param view
     */
    private void onItemClickPulsator(View view) {
        // Pulsator cases follow the same build, grey and confirm pattern. Every pulsator setting
        // sets runStatus 0 in tempModel, while powerOn, powerOff and run send 2, 1, 5 or 3.
        switch (view.getId()) {
            case R.id.program_layout:
                // 洗涤程序选项编辑
                childData = data.get("XA");
                // Same table as the drum program list, with adapter names prefixed
                // washer_program_pulsator_; for example, XA02 becomes
                // washer_program_pulsator_xa02.
                childKeys = childData.keySet().toArray();
                functions = new String[3][childData.size()];
                String[] functionNames = new String[childData.size()];

                for (int i = 0; i < childData.size(); i++) {
                    functions[0][i] = jsonObjectFunctions.get(childKeys[i].toString()).getAsString();
                    functions[1][i] = "1";
                    functions[2][i] = childData.get(childKeys[i].toString());
                    functionNames[i] = "washer_program_pulsator_" + childKeys[i].toString().toLowerCase();
                }

                wheel.showGridData("洗涤程序", getItemViewText(view), functions,
                        new WasherProgramAdapter(WasherActivity.this, functions, functionNames),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {

                                if (model instanceof PulsatorWasher) {
                                    getPulsatorModel(tempModel).runStatus = 0;
                                    getPulsatorModel(tempModel).washMode = Integer.parseInt(functions[2][which]);
                                    sendControlDataPulsator("正在切换洗涤程序");
                                }
                            }
                        });
                break;
            case R.id.process_layout:
                // 洗涤过程编辑
                if (data.get("XO").size() == 1) {
                    // An XO group with exactly one entry means one combined step choice, sent as
                    // washStep 1 to 6 in label order. Any other size uses the per-step toggle
                    // popup further below.
                    functions = new String[][]{
                            {"洗漂脱", "洗", "洗漂", "漂脱", "脱", "浸洗漂脱"},
                            {"1", "1", "1", "1", "1", "1"},
                            {"1", "2", "3", "4", "5", "6"},
                    };

                    // washMode 2 and 5 grey the sixth choice, and washMode 7 greys all six.
                    if (getPulsatorModel().washMode == 2 || getPulsatorModel().washMode == 5) {
                        functions[1][5] = "0";
                    } else if (getPulsatorModel().washMode == 7) {
                        functions[1][0] = "0";
                        functions[1][1] = "0";
                        functions[1][2] = "0";
                        functions[1][3] = "0";
                        functions[1][4] = "0";
                        functions[1][5] = "0";

                    }

                    wheel.showGridData("过程", getItemViewText(view), functions,
                            new WasherOptionAdapter(WasherActivity.this, functions),
                            new PopupCallBack<String>() {
                                @Override
                                public void onPositiveButton(int which, String value) {
                                    // runStatus 0 marks a plain setting change, and the chosen
                                    // column's value becomes washStep.
                                    getPulsatorModel(tempModel).runStatus = 0;
                                    getPulsatorModel(tempModel).washStep = Integer.parseInt(functions[2][which]);

                                    sendControlDataPulsator("正在设置过程");
                                }
                            });
                } else {
                    // The toggle table has only labels and enable flags, with no value row. The -1
                    // in column 0 is replaced by 1 only when XO holds XO01.
                    functions = new String[][]{
                            {"浸泡", "洗涤", "漂洗", "脱水"},
                            {"-1", "1", "1", "1"},
                    };

                    if (data.get("XO").containsKey("XO01")) {
                        functions[1][0] = "1";
                    }

                    // washMode 2, 7 and 8 grey 洗涤, 漂洗 and 脱水, and they also grey 浸泡 when XO01 made
                    // it available.
                    if (getPulsatorModel().washMode == 2 || getPulsatorModel().washMode == 7 || getPulsatorModel().washMode == 8) {
                        if (data.get("XO").containsKey("XO01")) {
                            functions[1][0] = "0";
                        }

                        functions[1][1] = "0";
                        functions[1][2] = "0";
                        functions[1][3] = "0";
                    }


                    // The popup edits tempModel itself. The callback marks value with runStatus 0
                    // but sends tempModel, so the two must be the same object for that mark to
                    // reach the packet.
                    wheel.showPulsatorWasherProcess("过程", getPulsatorModel(tempModel), functions,
                            new PopupCallBack<PulsatorWasher>() {
                                @Override
                                public void onPositiveButton(int which, PulsatorWasher value) {
                                    value.runStatus = 0;

                                    sendControlDataPulsator("正在设置过程");
                                }
                            });
                }


                break;
            case R.id.water_level_layout:
                // 水位编辑
                childData = data.get("XP");
                childKeys = childData.keySet().toArray();
                // The first XP value is the number of levels. A value of 10 builds the columns 1档
                // to 10档 with values 1 to 10.
                functions = new String[3][Integer.parseInt(childData.get(childKeys[0].toString()))];
                for (int i = 0; i < functions[0].length; i++) {
                    functions[0][i] = (i + 1) + "档";
                    functions[1][i] = "1";
                    functions[2][i] = (i + 1) + "";
                }

                for (int i = 0; i < functions[0].length; i++) {
                    // Model-name rules: two models grey 5档 to 8档 in washMode 7. Five other models
                    // grey 1档 to 6档 in washMode 1, 6档 to 10档 in mode 7 and all but 10档 in mode 8;
                    // three of those also grey 1档 to 5档 in mode 2.
                    if (modelName.equals("XQB90-59Bi") || modelName.equals("XQB100-93Bi")) {
                        if (getPulsatorModel().washMode == 7) {
                            if (functions[0][i].equals("5档") || functions[0][i].equals("6档") || functions[0][i].equals("7档") || functions[0][i].equals("8档")) {
                                functions[1][i] = "0";
                            }
                        }
                    } else if (modelName.equals("XQB90-59ASiA") || modelName.equals("XQB100-95AiT") || modelName.equals("XQB90-59ADi") || modelName.equals("XQB90-55BSDiE") || modelName.equals("XQB90-55ASDiF")) {
                        if (getPulsatorModel().washMode == 1) {
                            if (functions[0][i].equals("1档") || functions[0][i].equals("2档") || functions[0][i].equals("3档") ||
                                    functions[0][i].equals("4档") || functions[0][i].equals("5档") || functions[0][i].equals("6档")) {
                                functions[1][i] = "0";
                            }
                        } else if (getPulsatorModel().washMode == 7) {
                            if (functions[0][i].equals("6档") || functions[0][i].equals("7档") || functions[0][i].equals("8档") || functions[0][i].equals("9档")
                                    || functions[0][i].equals("10档")) {
                                functions[1][i] = "0";
                            }
                        } else if (getPulsatorModel().washMode == 8) {
                            if (!functions[0][i].equals("10档")) {
                                functions[1][i] = "0";
                            }
                        } else if (getPulsatorModel().washMode == 2) {
                            if (modelName.equals("XQB90-59ADi") || modelName.equals("XQB90-55BSDiE") || modelName.equals("XQB90-55ASDiF")) {
                                if (functions[0][i].equals("1档") || functions[0][i].equals("2档") || functions[0][i].equals("3档") ||
                                        functions[0][i].equals("4档") || functions[0][i].equals("5档")) {
                                    functions[1][i] = "0";
                                }

                            }

                        }
                    }

                    // 过程为"脱"时，水位不可选
                    if (data.containsKey("XO") && data.get("XO").size() == 1) {
                        // With the single-choice process, washStep 5 is 脱 in that table, and every
                        // water level is greyed.
                        if (getPulsatorModel().washStep == 5) {
                            functions[1][i] = "0";
                        }
                    }
                }
                wheel.showGridData("水位", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {
                                // Choosing a level by hand clears fuzzyWeighing, the flag
                                // refreshPulsator uses to hide the remaining time.
                                getPulsatorModel(tempModel).runStatus = 0;
                                getPulsatorModel(tempModel).fuzzyWeighing = false;
                                getPulsatorModel(tempModel).waterLevel = Integer.parseInt(functions[2][which]);
                                sendControlDataPulsator("正在切换档位");
                            }
                        });
                break;
            case R.id.flow_layout:
                // 水流设置
                functions = new String[][]{{"弱", "中", "强"}, {"1", "1", "1"}, {"0", "1", "2"}};

                // washMode 2 and 8 grey all three flow strengths. The values sent are 0 to 2, in
                // label order.
                if (getPulsatorModel().washMode == 2 || getPulsatorModel().washMode == 8) {
                    functions[1][0] = "0";
                    functions[1][1] = "0";
                    functions[1][2] = "0";
                }

                wheel.showGridData("水流", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {

                                if (model instanceof PulsatorWasher) {
                                    getPulsatorModel(tempModel).runStatus = 0;
                                    getPulsatorModel(tempModel).waterSpeed = Integer.parseInt(functions[2][which]);
                                    sendControlDataPulsator("正在修改水流设置");
                                }
                            }
                        });
                break;
            case R.id.function_layout:
                // 功能设置

                functions = new String[][]{{"风干", "留水", "自洁"}, {"1", "1", "1"}};

                // washMode 2, 7 and 8 grey 留水, and mode 8 also greys 风干. This popup reads the
                // reported model, not tempModel, for the current states.
                if (getPulsatorModel().washMode == 2 || getPulsatorModel().washMode == 7 || getPulsatorModel().washMode == 8) {
                    functions[1][1] = "0";

                    if (getPulsatorModel().washMode == 8) {
                        functions[1][0] = "0";
                    }
                }

                wheel.showPulsatorWasherFunction("功能", getPulsatorModel(), functions,
                        new PopupCallBack<String[]>() {
                            @Override
                            public void onPositiveButton(int which, String[] value) {

                                getPulsatorModel(tempModel).runStatus = 0;

                                // which 15 and 17 are the codes the function popup reports for 风干
                                // and 留水, and any other code means 自洁. value[0] of 1 cancels. 风干
                                // and 留水 are sent as exclusive, so setting one clears the other.
                                if(which==15){//风干
                                    if(value[0].equals("1")){// 取消风干
                                        getPulsatorModel(tempModel).windDry=false;
                                        getPulsatorModel(tempModel).leaveWater=false;
                                    }else{// 设置风干
                                        getPulsatorModel(tempModel).windDry=true;
                                        getPulsatorModel(tempModel).leaveWater=false;
                                    }
                                }else if(which==17){//留水
                                    if(value[0].equals("1")){// 取消留水
                                        getPulsatorModel(tempModel).leaveWater=false;
                                        getPulsatorModel(tempModel).windDry=false;
                                    }else{// 设置留水
                                        getPulsatorModel(tempModel).leaveWater=true;
                                        getPulsatorModel(tempModel).windDry=false;
                                    }
                                }else{// 自洁
                                    // 自洁 is sent as washMode 8, and cancelling it as washMode 0,
                                    // with both 风干 and 留水 cleared.
                                    getPulsatorModel(tempModel).leaveWater=false;
                                    getPulsatorModel(tempModel).windDry=false;
                                    if(value[0].equals("1")){// 取消自洁
                                        getPulsatorModel(tempModel).washMode=0;
                                    }else{// 设置自洁
                                        getPulsatorModel(tempModel).washMode=8;
                                    }
                                }

                                // value[1] from the function popup is the progress text shown
                                // while the command is sent.
                                sendControlDataPulsator(value[1]);
                            }
                        });
                break;
            case R.id.appointment_layout:
                // 预约编辑
                functions = new String[][]{
                        {"取消", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时",
                                "15小时", "16小时", "17小时", "18小时", "19小时", "20小时", "21小时", "22小时", "23小时", "24小时"},

                        {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"},

                        {"0", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"},
                };

                // Pulsator reservations run from 2 to 24 hours, with 0 for 取消. Nothing is greyed,
                // and the hours are sent as appointTime.
                wheel.showGridData("预约", getItemViewText(view), functions,
                        new WasherOptionAdapter(WasherActivity.this, functions),
                        new PopupCallBack<String>() {
                            @Override
                            public void onPositiveButton(int which, String value) {

                                if (model instanceof PulsatorWasher) {
                                    getPulsatorModel(tempModel).runStatus = 0;
                                    getPulsatorModel(tempModel).appointTime = Integer.parseInt(functions[2][which]);
                                    sendControlDataPulsator("正在设置预约时间");
                                }
                            }
                        });
                break;
        }
    }

    /**
     * xUtils routes taps on these views here. Each tap first goes through the protocol's mutex
     * check, then tempModel is rebuilt so the handlers below start from the current state.
     */
    @Event(value = {R.id.back_layout, R.id.left_layout, R.id.right_layout, R.id.memory_layout,
            R.id.switch_on_view, R.id.switch_layout, R.id.switch_bg, R.id.child_layout, R.id.run_layout})
    private void onEventClick(android.view.View view) {
        // 滚筒洗衣机
        if (model instanceof RollingWasherCIM) {
            if (!cimMutex(view)) {
                return;
            }
        } else if (model instanceof RollingWasherDD) {
            if (!ddMutex(view)) {
                return;
            }
        } else
        // 波轮洗衣机
        if (model instanceof PulsatorWasher) {
            if (!pulsatorMutex(view)) {
                return;
            }
        }
        cloneModel();
        switch (view.getId()) {
            case R.id.left_layout:
                // 返回上一页
                finish();
                break;
            case R.id.back_layout:
                // 返回上一页
                finish();
                break;
            case R.id.right_layout:
                // 跳转到洗衣机设置页
                if (device == null) {
                    return;
                }

                // The settings page receives the device UID, a protocol code (2 for CIM, 1 for DD,
                // 3 for pulsator), the model name and the reported model.
                if (model instanceof RollingWasherCIM) {
                    goActivity(WasherSettingActivity.class, new String[]{device.getDeviceUID(), "2", modelName}, model);
                } else if (model instanceof RollingWasherDD) {
                    goActivity(WasherSettingActivity.class, new String[]{device.getDeviceUID(), "1", modelName}, model);
                } else if (model instanceof PulsatorWasher) {
                    goActivity(WasherSettingActivity.class, new String[]{device.getDeviceUID(), "3", modelName}, model);
                }
                break;
            case R.id.memory_layout:
                if (model instanceof RollingWasherCIM) {
                    // CIM memory 3 lights the memory button in refreshCIM and makes a tap do
                    // nothing. The fault and lock checks are repeated here because cimMutex lets
                    // memory_layout through without them.
                    if (getCIMModel().memory == 3) {
                        return;
                    }

                    if (getCIMModel().errorInfo != 0) {
                        showMsg("请先解除故障!");
                        return;
                    }

                    if (getCIMModel().childLock == 2) {
                        showMsg("请先解除童锁!");
                        return;
                    }

                    // Memory works only in runStatus 0 (待机中). A reported memory of 2 then sends 1
                    // with the recall text, and any other value sends 2 with the set text.
                    if (getCIMModel().runStatus != 0) {
                        showMsg("该状态下不可操作记忆功能!");
                        return;
                    }

                    // 记忆
                    if (getCIMModel().memory == 2) {
                        // 调用记忆
                        getCIMModel(tempModel).memory = 1;
                        sendControlDataCIM("正在调用记忆功能");
                    } else {
                        // 设置记忆
                        getCIMModel(tempModel).memory = 2;
                        sendControlDataCIM("正在设置记忆功能");
                    }
                } else if (model instanceof RollingWasherDD) {
                    // DD memory true lights the button and makes a tap do nothing. Otherwise the
                    // tap needs no fault, no child lock and runStatus 1 (开机).
                    if (getDDModel().memory) {
                        return;
                    }

                    if (getDDModel().errorInfo != 0) {
                        showMsg("请先解除故障!");
                        return;
                    }

                    if (getDDModel().childLock) {
                        showMsg("请先解除童锁!");
                        return;
                    }

                    if (getDDModel().runStatus != 1) {
                        showMsg("该状态下不可操作记忆功能!");
                        return;
                    }

                    getDDModel(tempModel).power = 0;

                    // memory is sent true in both cases; washMode 0 only switches the text to the
                    // recall wording.
                    getDDModel(tempModel).memory = true;

                    if (getDDModel().washMode == 0) {
                        sendControlDataDD("正在调用记忆功能");
                    } else {
                        sendControlDataDD("正在设置记忆功能");
                    }
                }

                break;
            case R.id.child_layout:
                // 童锁按钮事件处理
                childLock();
                break;
            case R.id.run_layout:
                // 暂停运行按钮事件处理
                run();
                break;
            case R.id.switch_on_view:
                // 开机按钮事件处理
                powerOn();
                break;
            case R.id.switch_layout:
                // 关机按钮事件处理
                switchOff();
                break;
        }
    }

    /**
     * Only a loss of network is reported, as a message. Regaining the network changes nothing
     * here.
     */
    @Override
    public void isNetWorkConnected(boolean netWorkConnected) {
        if (!netWorkConnected) {
            // 没有网络，做提示
            showMsg(R.string.check_network);
        }
    }

    /**
     * With isNotify false, the bytes are a control reply, which the protocol codec decodes with
     * model as its target. With isNotify true, a fresh query is sent instead of decoding. Both
     * paths redraw.
     */
    @Override
    protected void onDeviceDataChange(boolean isNotify, final byte[] data) {
        if (!isNotify) {
            // 接受控制指令返回数据
            if (model instanceof RollingWasherCIM) {
                getCIMParser().getModel(data, getCIMModel());
            } else if (model instanceof RollingWasherDD) {
                getDDParser().getModel(data, getDDModel());
            } else if (model instanceof PulsatorWasher) {
                getPulsatorParser().getModel(data, getPulsatorModel());
            }
        } else {
            if (model instanceof RollingWasherCIM) {
                sendCmd(getCIMParser().query(), -1);
            } else if (model instanceof RollingWasherDD) {
                sendCmd(getDDParser().query(), -1);
            } else if (model instanceof PulsatorWasher) {
                sendCmd(getPulsatorParser().query(), -1);
            }
        }
        refresh();
    }

    /**
     * A rename only needs the title updated, and refresh sets the title whenever the device is
     * online.
     */
    @Override
    protected void onDeviceNameChange() {
        refresh();
    }

    @Override
    protected void onDeviceOnlineChange(boolean isOnline) {
    }

    private void refresh() {
        // With no device, or an offline one, the screen shows the off look and closes the popup
        // and fault dialog. The countdown is stopped so the dialog can show again later.
        if (device == null || (!isDeviceOnline(device.getDeviceUID()))) {
            backLayout.setVisibility(View.VISIBLE);
            switchBg.setVisibility(View.VISIBLE);
            switchOnView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            wheel.dismiss();
            if (faultDialog.isShowing() || isTimer60) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
        } else {
            if (device != null) {
                String deviceName = device.getDeviceName();
                // A device name that matches the generated default is replaced by the model name.
                // The default is a fixed prefix plus the lowercased UID from its seventh character
                // on; either of two fixed names is also replaced.
                if (deviceName.equals("AC_sky" + device.getDeviceUID().toLowerCase().substring(6, device.getDeviceUID().length())) || deviceName.equals("AC_BCD-450WGI") || deviceName.equals("AC_BCD-301WPI")) {
                    deviceName = modelName;
                }

                titleText.setText(deviceName);
            }

            if (model instanceof RollingWasherCIM) {
                refreshCIM();
            } else if (model instanceof RollingWasherDD) {
                refreshDD();
            } else if (model instanceof PulsatorWasher) {
                refreshPulsator();
            }

            // The adapter is created once, with model and data, and is told about later changes
            // through notify.
            if (functionAdapter == null) {
                functionAdapter = new WasherFunctionAdapter(this, gridView, model, data);
                gridView.setAdapter(functionAdapter);
            } else {
                functionAdapter.notify(model);
            }
        }
    }


    /**
     * 刷新滚筒洗衣机（CIM协议）
     */
    private void refreshCIM() {

        // powerOn 2 is the on state, the value powerOn sends. Any other value shows the off look
        // and closes popups and the fault dialog.
        if (getCIMModel().powerOn == 2) {
            backLayout.setVisibility(View.GONE);
            switchBg.setVisibility(View.GONE);
            switchOnView.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
            switchBg.setVisibility(View.VISIBLE);
            switchOnView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            wheel.dismiss();
            if (faultDialog.isShowing() || isTimer60) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
        }

        // 门锁状态处理
        if (getCIMModel().door == 2) {
            doorImg.setSelected(true);
        } else {
            doorImg.setSelected(false);
        }

        //记忆功能显示与隐藏处理
        if (data.containsKey("XG")) {
            // The memory button exists only when the config group XG holds XG04.
            if (data.get("XG").containsKey("XG04")) {
                memoryLayout.setVisibility(View.VISIBLE);

                if (getCIMModel().memory == 3) {
                    memoryImg.setSelected(true);
                } else {
                    memoryImg.setSelected(false);
                }
            } else {
                memoryLayout.setVisibility(View.GONE);
            }
        } else {
            memoryLayout.setVisibility(View.GONE);
        }

        // leftTime is in seconds: 125 gives minute 2 and seconds 5, shown as 02 : 05.
        double minute = Math.floor(getCIMModel().leftTime / 60);
        double seconds = getCIMModel().leftTime - 60 * minute;
        timeText.setText(String.format("%02d : %02d", (int) minute, (int) seconds));

        // With no start time the ring is set to 100. Otherwise it gets the negated share left:
        // leftTime 1800 of startWashTime 3600 passes -50.
        if (getCIMModel().startWashTime == 0) {
            progressImg.setProgress(100f);
        } else {
            progressImg.setProgress(-(getCIMModel().leftTime * 100 / getCIMModel().startWashTime));
        }
        // With no fault, the dialog and countdown are cleared. With a fault, the wave stops, and
        // unless the dialog is open or the quiet period runs, the fault row is looked up and
        // shown.
        if (getCIMModel().errorInfo == 0) {
            // 无故障
            if (isTimer60 || faultDialog.isShowing()) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
            try {
                // A runStatus outside the label array is caught and leaves the state text empty.
                stateText.setText(CIMRunStatus[getCIMModel().runStatus]);
            } catch (Exception e) {
                stateText.setText("");
                e.printStackTrace();
            }
            // 运行中显示波浪，否则隐藏
            if (((getCIMModel().runStatus >= 1 && getCIMModel().runStatus <= 7)) || getCIMModel().runStatus == 16) {
                // The wave runs for runStatus 1 to 7 and 16. In CIMRunStatus these are 预约中 to 防皱中
                // plus 称重中, the same set that switchOff and cimMutex treat as running.
                waveView.setVisibility(View.VISIBLE);

                waveHelper.start();
            } else {
                waveHelper.cancel();
                waveView.setVisibility(View.GONE);
            }
        } else {
            waveHelper.cancel();
            waveView.setVisibility(View.GONE);
            //有故障
            if ((!faultDialog.isShowing()) && (!isTimer60)) {
                // The state text stays 未知故障 if the database has no row for the code or the query
                // throws. The dialog opens only when a row is found.
                stateText.setText("未知故障");
                try {
                    error = (CIMError) db.selector(CIMError.class).where("no", "=", getCIMModel().errorInfo).findFirst();

                    if (error != null) {
                        stateText.setText(error.getErrCode() + "：" + error.getErrType());
                        faultDialog.setTitleText(error.getErrCode() + "：" + error.getErrType());
                        faultDialog.setContentText(error.getDescription());

                        // The solution text is appended only when the row has one.
                        if (error.getMethod() != null) {
                            faultDialog.setContentText(error.getDescription() + "\n\n解决方法\n" + error.getMethod());
                        }
                        faultDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // oneKeyStart 2 means started (run sends 2 to start), so the button offers stop. Any fault
        // forces the stop look, and cimMutex blocks the run tap while a fault is reported.
        if (getCIMModel().errorInfo == 0) {
            // 运行中显示暂停按钮，否则显示启动按钮
            if (getCIMModel().oneKeyStart == 2) {
                runImg.setSelected(false);
                runText.setText(R.string.wash_stop);
            } else {
                runImg.setSelected(true);
                runText.setText(R.string.wash_start);
            }
        } else {
            // 如果有故障只显示暂停
            runImg.setSelected(false);
            runText.setText(R.string.wash_stop);

        }

        // 童锁按钮处理
        if (getCIMModel().childLock == 2) {
            childImg.setSelected(true);
        } else {
            childImg.setSelected(false);
        }
    }

    /**
     * 刷新滚筒洗衣机（DD协议）
     */
    private void refreshDD() {
        // DD runStatus 0 (待机) shows the off look, and every other value counts as powered on.
        if (getDDModel().runStatus == 0) {
            backLayout.setVisibility(View.VISIBLE);
            switchBg.setVisibility(View.VISIBLE);
            switchOnView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            wheel.dismiss();
            if (faultDialog.isShowing() || isTimer60) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
        } else {
            backLayout.setVisibility(View.GONE);
            switchBg.setVisibility(View.GONE);
            switchOnView.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
        }

        // 门锁状态处理
        if (!getDDModel().doorClose) {
            doorImg.setSelected(false);
        } else {
            doorImg.setSelected(true);
        }

        //记忆功能显示与隐藏处理
        if (data.containsKey("XG")) {
            if (data.get("XG").containsKey("XG04")) {
                memoryLayout.setVisibility(View.VISIBLE);

                if (getDDModel().memory) {
                    memoryImg.setSelected(true);
                } else {
                    memoryImg.setSelected(false);
                }
            } else {
                memoryLayout.setVisibility(View.GONE);
            }
        } else {
            memoryLayout.setVisibility(View.GONE);
        }

        // 时间
        timeText.setText(String.format("%02d : %02d", getDDModel().leftHours, getDDModel().leftMinutes));
        // 圆环进度
        // 如果总洗衣时间为0
        if (getDDModel().totalHours == 0 && getDDModel().totalMinutes == 0) {
            progressImg.setProgress(100f);
        } else {
            // Progress uses whole minutes. A total of 1 h 30 min is 90 and 0 h 45 min left is 45,
            // so -(4500 / 90) = -50 is passed. An all-zero total keeps the ring at 100 rather than
            // dividing by zero.
            int totalMins = getDDModel().totalHours * 60 + getDDModel().totalMinutes;
            int leftMins = getDDModel().leftHours * 60 + getDDModel().leftMinutes;
            progressImg.setProgress(-(leftMins * 100 / totalMins));
        }

        if (getDDModel().errorInfo == 0) {
            // 无故障
            if (isTimer60 || faultDialog.isShowing()) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
            try {
                // Indexes past 13 are caught and clear the state text.
                stateText.setText(DDRunStatus[getDDModel().runStatus]);
            } catch (Exception e) {
                stateText.setText("");
                e.printStackTrace();
            }

            // 运行中显示波浪，否则隐藏
            if (((getDDModel().runStatus >= 3 && getDDModel().runStatus <= 9)) || getDDModel().runStatus == 14) {
                // The wave runs for runStatus 3 to 9 and 14, matching the DD running range in
                // switchOff and ddMutex.
                waveView.setVisibility(View.VISIBLE);
                waveHelper.start();
            } else {
                waveHelper.cancel();
                waveView.setVisibility(View.GONE);
            }
        } else {
            //有故障
            waveHelper.cancel();
            waveView.setVisibility(View.GONE);
            if ((!faultDialog.isShowing()) && (!isTimer60)) {
                stateText.setText("未知故障");
                try {
                    error = (DDError) db.selector(DDError.class).where("no", "=", getDDModel().errorInfo).findFirst();

                    if (error != null) {
                        stateText.setText(error.getErrCode() + "：" + error.getErrType());
                        faultDialog.setTitleText(error.getErrCode() + "：" + error.getErrType());
                        faultDialog.setContentText(error.getDescription());

                        if (error.getMethod() != null) {
                            faultDialog.setContentText(error.getDescription() + "\n\n解决方法\n" + error.getMethod());
                        }
                        faultDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With no fault, the button offers stop only in runStatus 3 to 9. Fault 14 still offers
        // start. Any other fault shows stop, and because ddMutex lets run through during faults, a
        // tap then sends pause.
        if (getDDModel().errorInfo == 0) {
            // 当前无故障模式下，直接处理
            if (getDDModel().runStatus >= 3 && getDDModel().runStatus <= 9) {
                runImg.setSelected(false);
                runText.setText(R.string.wash_stop);
            } else {
                // 非运行状态显示启动按钮
                runImg.setSelected(true);
                runText.setText(R.string.wash_start);
            }
        } else {
            if (getDDModel().errorInfo==14){// 该故障下可启动
                runImg.setSelected(true);
                runText.setText(R.string.wash_start);
            } else{// 有故障只显示暂停
                runImg.setSelected(false);
                runText.setText(R.string.wash_stop);
            }

        }

        // 童锁按钮处理
        if (getDDModel().childLock) {
            childImg.setSelected(true);
        } else {
            childImg.setSelected(false);
        }
    }

    /**
     * 刷新波轮洗衣机，页面状态
     */
    private void refreshPulsator() {
        // 是否关机界面
        if (getPulsatorModel().runStatus == 1) {
            // runStatus 1 is the off state, the value powerOff sends. Other values show the on
            // look.
            backLayout.setVisibility(View.VISIBLE);
            switchBg.setVisibility(View.VISIBLE);
            switchOnView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            wheel.dismiss();
            if (faultDialog.isShowing() || isTimer60) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
        } else {
            backLayout.setVisibility(View.GONE);
            switchBg.setVisibility(View.GONE);
            switchOnView.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
        }

        // Pulsator washers never show the door or memory buttons.
        doorLayout.setVisibility(View.GONE);

        //记忆功能隐藏
        memoryLayout.setVisibility(View.GONE);

        double minute = Math.floor(getPulsatorModel().leftTime / 60);
        double seconds = getPulsatorModel().leftTime - 60 * minute;
        // 模糊称重或称重中不显示剩余时间
        if (getPulsatorModel().fuzzyWeighing || getPulsatorModel().curProgress == 2) {
            // Fuzzy weighing, or curProgress 2 (正在称重), replaces the time with the null_value text.
            timeText.setText(R.string.null_value);
        } else {
            timeText.setText(String.format("%02d : %02d", (int) minute, (int) seconds));
        }

        // The ring uses totalTime as CIM uses startWashTime: leftTime 600 of totalTime 2400 passes
        // -25, and a zero total keeps the ring at 100.
        if (getPulsatorModel().totalTime == 0) {
            progressImg.setProgress(100f);
        } else {
            progressImg.setProgress(-(getPulsatorModel().leftTime * 100 / getPulsatorModel().totalTime));
        }

        // abortStatus1 is the pulsator fault number, and 0 means no fault.
        if (getPulsatorModel().abortStatus1 == 0) {
            // 无故障
            if (isTimer60 || faultDialog.isShowing()) {
                faultDialog.dismiss();
                cdt.cancel();
                isTimer60 = false;
            }
            try {
                stateText.setText(PulsatorRunStatus[getPulsatorModel().curProgress]);
            } catch (Exception e) {
                stateText.setText("");
                e.printStackTrace();
            }

            // runStatus 3 (pause) replaces the progress label with 暂停.
            if (getPulsatorModel().runStatus == 3) {
                //当页面处于暂停状态时，状态栏显示暂停字样
                stateText.setText("暂停");
            }

            // 运行中显示波浪，否则隐藏
            if ((getPulsatorModel().runStatus == 4) || ((getPulsatorModel().runStatus == 5) && (getPulsatorModel().curProgress != 0 && getPulsatorModel().curProgress != 9))) {
                // The wave runs while runStatus is 4, or 5 with curProgress neither 0 (待机) nor 9
                // (正在完成).
                waveView.setVisibility(View.VISIBLE);
                waveHelper.start();
            } else {
                waveHelper.cancel();
                waveView.setVisibility(View.GONE);
            }
        } else {
            //有故障
            waveHelper.cancel();
            waveView.setVisibility(View.GONE);
            if ((!faultDialog.isShowing()) && (!isTimer60)) {
                stateText.setText("未知故障");
                try {
                    error = (PulsatorError) db.selector(PulsatorError.class).where("no", "=", getPulsatorModel().abortStatus1).findFirst();

                    if (error != null) {
                        // Pulsator fault rows may lack a code, in which case only the type is
                        // shown.
                        if (error.getErrCode() == null) {
                            stateText.setText(error.getErrType());
                            faultDialog.setTitleText(error.getErrType());
                        } else {
                            stateText.setText(error.getErrCode() + "：" + error.getErrType());
                            faultDialog.setTitleText(error.getErrCode() + "：" + error.getErrType());
                        }

                        faultDialog.setContentText(error.getDescription());

                        if (error.getMethod() != null) {
                            faultDialog.setContentText(error.getDescription() + "\n\n解决方法\n" + error.getMethod());
                        }
                        faultDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // With no fault, runStatus 4 or 5 offers stop, except during curProgress 11 (正在留水), where
        // start is offered and run then clears holding water. Fault 18 offers start; other faults
        // show stop.
        if (getPulsatorModel().abortStatus1 == 0) {//0代表无故障
            // 当前无故障模式下，直接处理
            if ((getPulsatorModel().runStatus == 4) || (getPulsatorModel().runStatus == 5)) {
                //正在预约或运行时显示停止

                if (getPulsatorModel().curProgress == 11) {
                    // 留水中显示启动
                    runImg.setSelected(true);
                    runText.setText(R.string.wash_start);
                } else {
                    runImg.setSelected(false);
                    runText.setText(R.string.wash_stop);
                }
            } else {
                //非运行状态显示启动
                runImg.setSelected(true);
                runText.setText(R.string.wash_start);
            }
        } else {//有故障
            if (getPulsatorModel().abortStatus1 == 18) {// 该故障下可启动
                runImg.setSelected(true);
                runText.setText(R.string.wash_start);
            } else {
                // 有故障只显示暂停
                runImg.setSelected(false);
                runText.setText(R.string.wash_stop);
            }
        }

        // 童锁按钮处理
        if (getPulsatorModel().childLock) {
            childImg.setSelected(true);
        } else {
            childImg.setSelected(false);
        }
    }

    /**
     * 克隆当前设备对象
     */
    private void cloneModel() {
        // CIM gets a fresh object with only appointHour set, so a CIM command carries the fields
        // its handler sets plus constructor values. DD and pulsator copy the reported model with
        // clone. A failed clone is printed and leaves the previous tempModel in place.
        try {
            if (model instanceof RollingWasherCIM) {
                tempModel = new RollingWasherCIM();
                getCIMModel(tempModel).appointHour=0;
            } else if (model instanceof RollingWasherDD) {
                tempModel = (RollingWasherDD) ((RollingWasherDD) getDDModel()).clone();
            } else if (model instanceof PulsatorWasher) {
                tempModel = (PulsatorWasher) ((PulsatorWasher) getPulsatorModel()).clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 洗衣机运行与暂停
     */
    private void run() {
        // Cancelling the quiet countdown first lets the fault dialog reappear on the next refresh
        // if a fault remains.
        cdt.cancel();
        isTimer60 = false;

        if (model instanceof RollingWasherCIM) {
            // The button's selected state, set by refreshCIM, decides the command: selected sends
            // start (oneKeyStart 2), otherwise pause (1).
            if (runImg.isSelected()) {// 正常工况下启动功能
                getCIMModel(tempModel).oneKeyStart = 2;
                sendControlDataCIM("正在启动");
            } else {// 正常工况下暂停功能
                getCIMModel(tempModel).oneKeyStart = 1;
                sendControlDataCIM("正在暂停");
            }
        } else if (model instanceof RollingWasherDD) {
            if (runImg.isSelected()) {
                // DD start and pause are the power values 0x41 and 0x42, with the same selection
                // rule.
                getDDModel(tempModel).power = 0x41;
                sendControlDataDD("正在启动");
            } else {
                getDDModel(tempModel).power = 0x42;
                sendControlDataDD("正在暂停");
            }
        } else if (model instanceof PulsatorWasher) {
            if (runImg.isSelected()) {
                // Pulsator start sends runStatus 5 and pause sends 3. Starting during curProgress
                // 11 (正在留水) also clears leaveWater and windDry.
                getPulsatorModel(tempModel).runStatus = 5;
                // 留水中启动时取消留水和风干
                if (getPulsatorModel(tempModel).curProgress == 11) {
                    getPulsatorModel(tempModel).leaveWater = false;
                    getPulsatorModel(tempModel).windDry = false;
                }
                sendControlDataPulsator("正在启动");
            } else {
                getPulsatorModel(tempModel).runStatus = 3;
                sendControlDataPulsator("正在暂停");
            }
        }
    }

    /**
     * 开机按钮的处理
     */
    private void powerOn() {
        // The power-on values are CIM powerOn 2, DD power 0x3F and pulsator runStatus 2. The
        // refresh methods read the first and third as on states.
        if (model instanceof RollingWasherCIM) {
            // 开机
            getCIMModel(tempModel).powerOn = 2;

            sendControlDataCIM("正在开机");
        } else if (model instanceof RollingWasherDD) {
            getDDModel(tempModel).power = 0x3F;

            sendControlDataDD("正在开机");
        } else if (model instanceof PulsatorWasher) {
            getPulsatorModel(tempModel).runStatus = 2;
            sendControlDataPulsator("正在开机");
        }
    }

    /**
     * 关机按钮的处理
     */
    private void switchOff() {
        // Asks for confirmation while a wash is active: CIM runStatus 1 to 7 or 16, DD 3 to 9 or
        // 14, or any pulsator curProgress other than 0. Otherwise it powers off at once.
        if (model instanceof RollingWasherCIM) {
            // 在运行的时候，还需要弹出框，是否关机
            if ((getCIMModel().runStatus >= 1 && getCIMModel().runStatus <= 7) || getCIMModel().runStatus == 16) {
                alertDialog.show();
                return;
            }
        } else if (model instanceof RollingWasherDD) {
            if ((getDDModel().runStatus >= 3 && getDDModel().runStatus <= 9) || getDDModel().runStatus == 14) {
                alertDialog.show();
                return;
            }
        } else if (model instanceof PulsatorWasher) {
            if (getPulsatorModel().curProgress != 0) {
                alertDialog.show();
                return;
            }
        }

        powerOff();
    }

    /**
     * 关机处理代码
     */
    private void powerOff() {
        // Clears the quiet countdown, then sends CIM powerOn 1, DD power 0x40 or pulsator
        // runStatus 1.
        cdt.cancel();
        isTimer60 = false;

        if (model instanceof RollingWasherCIM) {
            // 关机
            getCIMModel(tempModel).powerOn = 1;

            sendControlDataCIM("正在关机");
        } else if (model instanceof RollingWasherDD) {
            getDDModel(tempModel).power = 0x40;

            sendControlDataDD("正在关机");
        } else if (model instanceof PulsatorWasher) {
            getPulsatorModel(tempModel).runStatus = 1;
            sendControlDataPulsator("正在关机");
        }
    }

    /**
     * 童锁点击事件处理
     */
    private void childLock() {
        // The lock image's selection, mirrored from the device by refresh, decides the direction.
        // Selected sends unlock (CIM 1, otherwise false), and unselected sends lock (CIM 2,
        // otherwise true).
        if (model instanceof RollingWasherCIM) {
            // 关闭童锁
            if (childImg.isSelected()) {
                getCIMModel(tempModel).childLock = 1;
                sendControlDataCIM("正在关闭童锁");
            } /* 打开童锁*/ else {
                getCIMModel(tempModel).childLock = 2;
                sendControlDataCIM("正在打开童锁");
            }
        } else if (model instanceof RollingWasherDD) {
            getDDModel(tempModel).power = 0;

            if (childImg.isSelected()) {
                getDDModel(tempModel).childLock = false;
                sendControlDataDD("正在关闭童锁");
            } else {
                getDDModel(tempModel).childLock = true;
                sendControlDataDD("正在打开童锁");
            }
        } else if (model instanceof PulsatorWasher) {

            getPulsatorModel(tempModel).runStatus = 0;
            if (childImg.isSelected()) {
                getPulsatorModel(tempModel).childLock = false;
                sendControlDataPulsator("正在关闭童锁");
            } else {
                getPulsatorModel(tempModel).childLock = true;
                sendControlDataPulsator("正在打开童锁");
            }
        }
    }

    /**
     * 判断滚筒洗衣机（CIM协议）互斥
     *
     * @param view
     * @return 可以操作true，不可操作false
     */
    private boolean cimMutex(View view) {
        // Checks run in order and the first match wins. Back, settings, memory and the off
        // background always pass. Then a device must exist and be online, and the power buttons
        // pass. Then come no fault, not finished (runStatus 8), the lock button passing, not
        // locked, and run and sound passing. Other items need a set program and no pause (9), and
        // any item reaching the end is refused while running.
        if (view.getId() == R.id.left_layout || view.getId() == R.id.back_layout ||
                view.getId() == R.id.right_layout || view.getId() == R.id.memory_layout ||
                view.getId() == R.id.switch_bg) {
            // 返回，设置，记忆功能，不做判断处理
            return true;
        }

        // A missing device refuses the tap without a message.
        if (device == null) {
            return false;
        }

        if (!isDeviceOnline(device.getDeviceUID())) {
            showMsg("设备已离线!");
            return false;
        }

        if ((view.getId() == R.id.switch_on_view) || (view.getId() == R.id.switch_layout)) {
            // 开关机按钮不需要过滤
            return true;
        }

        // 判断当前设备是否有故障
        if (getCIMModel().errorInfo != 0) {
            showMsg("请先解除故障!");
            return false;
        }

        // 运行完成不可操作
        if (getCIMModel().runStatus == 8) {
            showMsg("洗涤已完成，请重新开机再次操作!");
            return false;
        }

        if (view.getId() == R.id.child_layout) {
            // 童锁不需要过滤
            return true;
        }

        // 判断当前设备是否处于童锁状态
        if (getCIMModel().childLock == 2) {
            showMsg("请先解除童锁!");
            return false;
        }

        if (view.getId() == R.id.run_layout || view.getId() == R.id.sound_layout) {
            // 运行和声音开关不需要过滤
            return true;
        }
        // The first grid cell is taken as the program cell, and its value text 未设置 means no
        // program is set yet. The program cell skips this check and the pause check, but still
        // meets the running check.
        if (view.getId() != R.id.program_layout) {
            // 判断程序是否已经设置
            if (getItemViewText(gridView.getChildAt(0)).equals("未设置")) {
                showMsg("请先设置洗涤程序!");
                return false;
            }

            if (getCIMModel().runStatus == 9) {
                showMsg("暂停状态下，无法操作该功能!");
                return false;
            }
        }

        // Example: a temperature tap in runStatus 4 passes the fault, finished, lock, program and
        // pause checks and is refused here.
        if (getCIMModel().runStatus >= 1 && getCIMModel().runStatus <= 7 || getCIMModel().runStatus == 16) {
            // 正在运行中
            showMsg("正在运行中，无法操作该功能!");
            return false;
        }
        return true;
    }

    /**
     * 判断滚筒洗衣机（DD协议）互斥
     *
     * @param view
     * @return 可以操作true，不可操作false
     */
    private boolean ddMutex(View view) {
        // Same order as cimMutex, using DD values: pause is runStatus 2 and running is 3 to 9 or
        // 14. There is no finished check, and a fault blocks every item except the run button.
        if (view.getId() == R.id.left_layout || view.getId() == R.id.back_layout ||
                view.getId() == R.id.right_layout || view.getId() == R.id.memory_layout ||
                view.getId() == R.id.switch_bg) {
            // 返回，设置，记忆功能，不做判断处理
            return true;
        }

        if (device == null) {
            return false;
        }

        if (!isDeviceOnline(device.getDeviceUID())) {
            showMsg("设备已离线!");
            return false;
        }

        if ((view.getId() == R.id.switch_on_view) || (view.getId() == R.id.switch_layout)) {
            // 开关机按钮不需要过滤
            return true;
        }

        // 判断当前设备是否有故障
        if (getDDModel().errorInfo != 0 && view.getId()!=R.id.run_layout) {
            showMsg("请先解除故障!");
            return false;
        }

        if (view.getId() == R.id.child_layout) {
            // 童锁不需要过滤
            return true;
        }

        // 判断当前设备是否处于童锁状态
        if (getDDModel().childLock) {
            showMsg("请先解除童锁!");
            return false;
        }

        if (view.getId() == R.id.run_layout || view.getId() == R.id.sound_layout) {
            // 运行和声音开关不需要过滤
            return true;
        }
        if (view.getId() != R.id.program_layout) {
            // 判断程序是否已经设置
            if (getItemViewText(gridView.getChildAt(0)).equals("未设置")) {
                showMsg("请先设置洗涤程序!");
                return false;
            }

            if (getDDModel().runStatus == 2) {
                showMsg("暂停状态下，无法操作该功能!");
                return false;
            }
        }

        if ((getDDModel().runStatus >= 3 && getDDModel().runStatus <= 9) || getDDModel().runStatus == 14) {// 正在运行中
            showMsg("正在运行中，无法操作该功能!");
            return false;
        }
        return true;
    }

    /**
     * 判断波轮洗衣机互斥
     *
     * @param view
     * @return 可以操作true，不可操作false
     */
    private boolean pulsatorMutex(View view) {
        // Same opening as the drum checks, except that memory_layout is not in the pass list;
        // refreshPulsator keeps that button hidden.
        if (view.getId() == R.id.left_layout || view.getId() == R.id.back_layout ||
                view.getId() == R.id.right_layout || view.getId() == R.id.switch_bg) {
            // 返回，设置不做判断处理
            return true;
        }

        if (device == null) {
            return false;
        }

        if (!isDeviceOnline(device.getDeviceUID())) {
            showMsg("设备已离线!");
            return false;
        }

        if ((view.getId() == R.id.switch_on_view) || (view.getId() == R.id.switch_layout)) {
            // 开关机按钮不需要过滤
            return true;
        }

        // 判断当前设备是否有故障，故障18下仅可操作运行按钮
        if (getPulsatorModel().abortStatus1 != 0) {
            // Fault 18 lets only the run button through. Any other fault blocks every item that
            // reaches this point.
            if (getPulsatorModel().abortStatus1 == 18 && view.getId() != R.id.run_layout) {
                showMsg("请先解除故障!");
                return false;
            }
            if (getPulsatorModel().abortStatus1 != 18) {
                showMsg("请先解除故障!");
                return false;
            }

        }

        if (view.getId() == R.id.child_layout) {
            // 童锁不需要过滤
            return true;
        }

        // 判断当前设备是否处于童锁状态
        if (getPulsatorModel().childLock) {
            showMsg("请先解除童锁!");
            return false;
        }

        // Weighing (curProgress 2) blocks only when a reservation is set. The reservation
        // countdown (curProgress 1) blocks every item, including run, so the user must power off
        // to change anything.
        if (getPulsatorModel().curProgress == 2 && getPulsatorModel().appointTime != 0) {
            showMsg("称重状态下，无法操作该功能!");
            return false;
        }

        if (getPulsatorModel().curProgress == 1) {
            //预约倒计时中需要关机重设才可以操作
            showMsg("预约倒计时中，请关机重设!");
            return false;
        }

        if (view.getId() == R.id.run_layout) {
            // 运行不需要过滤
            return true;
        }

        // For items other than the program: no program blocks them, except 功能 while washMode 8
        // (自洁) is set. Pause (runStatus 3) blocks them. A set reservation blocks every item but 预约
        // unless runStatus is 4.
        if (view.getId() != R.id.program_layout) {
            // 判断程序是否已经设置
            if (getItemViewText(gridView.getChildAt(0)).equals("未设置")) {
                // 自洁程序下仅可操作功能设置
                if (getPulsatorModel().washMode != 8 || view.getId() != R.id.function_layout) {
                    showMsg("请先设置洗涤程序!");
                    return false;
                }
            }

            if (getPulsatorModel().runStatus == 3) {
                //暂停
                showMsg("暂停状态下，无法操作该功能!");
                return false;
            }

            if (view.getId() != R.id.appointment_layout) {
                // 有预约且非预约中状态时不可操作
                if (getPulsatorModel().appointTime != 0 && getPulsatorModel().runStatus != 4) {
                    showMsg("设置预约后，无法操作该功能!");
                    return false;
                }
            }
        }

        // Last, any curProgress other than 0 while runStatus is 5 counts as running. curProgress
        // 11 (正在留水) blocks regardless of runStatus.
        if (getPulsatorModel().curProgress != 0) {//不可编辑状态
            if (getPulsatorModel().runStatus == 5) {
                showMsg("正在运行中，无法操作该功能!");
                return false;
            }
        }

        if (getPulsatorModel().curProgress == 11) {
            //留水环节
            showMsg("正在留水中，无法操作该功能!");
            return false;
        }
        return true;
    }

    /**
     * 获取子控件文本，View要从根开始找
     *
     * @param view
     * @return
     */
    private String getItemViewText(View view) {

        // Looks up value_text inside the given cell and returns its trimmed text. It returns an
        // empty string when the cell has no such child, so callers compare with 未设置 without a null
        // check.
        return ((TextView) view.findViewById(R.id.value_text) == null) ? "" : ((TextView) view.findViewById(R.id.value_text)).getText().toString().trim();
    }

    /**
     * 命令发送
     * CIM
     *
     * @param showText
     */
    private void sendControlDataCIM(String showText) {
        // Packages tempModel with the CIM codec, then passes the bytes and the progress text to
        // sendControlData. The DD and pulsator variants below do the same with their codecs.
        sendControlData(getCIMParser().packageData(getCIMModel(tempModel)), showText);
    }

    /**
     * 命令发送
     * DD
     *
     * @param showText
     */
    private void sendControlDataDD(String showText) {
        sendControlData(getDDParser().packageData(getDDModel(tempModel)), showText);
    }

    /**
     * 命令发送
     * Pulsator
     *
     * @param showText
     */
    private void sendControlDataPulsator(String showText) {
        sendControlData(getPulsatorParser().packageData(getPulsatorModel(tempModel)), showText);
    }

    /**
     * 根据协议不同，强转对象
     *
     * @return
     */
    private RollingWasherCIM getCIMModel() {
        // The no-argument helpers cast the reported model, and the one-argument forms are used on
        // tempModel. Each throws ClassCastException for the wrong protocol, so callers test the
        // model's class or type first.
        return getCIMModel(model);
    }

    /**
     * 根据协议不同，强转对象
     *
     * @param obj
     * @return
     */
    private RollingWasherCIM getCIMModel(BaseAppliance obj) {
        return (RollingWasherCIM) obj;
    }

    /**
     * 根据协议不同，强转对象
     *
     * @return
     */
    private RollingWasherDD getDDModel() {
        return getDDModel(model);
    }

    /**
     * 根据协议不同，强转对象
     *
     * @param obj
     * @return
     */
    private RollingWasherDD getDDModel(BaseAppliance obj) {
        return (RollingWasherDD) obj;
    }


    /**
     * 根据协议不同，强转对象
     *
     * @return
     */
    private PulsatorWasher getPulsatorModel() {
        return getPulsatorModel(model);
    }

    /**
     * 根据协议不同，强转对象
     *
     * @param obj
     * @return
     */
    private PulsatorWasher getPulsatorModel(BaseAppliance obj) {
        return (PulsatorWasher) obj;
    }

    /**
     * 根据协议不同，强转对象
     *
     * @return
     */
    private RollingWasherCIMModel getCIMParser() {
        // Codec casts. parser comes from the intent and must match the model's protocol for query,
        // getModel and packageData to work.
        return (RollingWasherCIMModel) parser;
    }

    /**
     * 根据协议不同，强转对象
     *
     * @return
     */
    private RollingWasherDDModel getDDParser() {
        return (RollingWasherDDModel) parser;
    }

    /**
     * 返回值解析对象
     *
     * @return
     */
    private PulsatorWasherModel getPulsatorParser() {
        return (PulsatorWasherModel) parser;
    }

    /**
     * Stops the wave and the quiet countdown when the screen is hidden. isTimer60 is cleared, so a
     * fault still present is shown again after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        waveHelper.cancel();
        cdt.cancel();
        isTimer60 = false;
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before dropping it, then releases the dialogs and the state, codec
        // and fault references.
        super.onDestroy();
        waveHelper.cancel();
        cdt.cancel();
        cdt = null;
        isTimer60 = false;
        alertDialog = null;
        faultDialog = null;
        model = null;
        parser = null;
        error = null;
    }
}
