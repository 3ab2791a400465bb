/*
 * Lets the user set detergent and agent dosing on a pulsator washer and sends each change to the
 * device. initView takes the model name and the last known PulsatorWasher state from the incoming
 * values. onResume queries the device, and refresh draws the toggles and lists from that state.
 * Toggle and list actions first pass pulsatorMutex; the right_text button checks only that the
 * device is online. Each action then clones the model, sets the new count on the clone and sends
 * it packed by PulsatorWasherModel. The held model changes only when onDeviceDataChange parses a
 * device reply, after which refresh redraws the controls.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.IntelligentDeliveryAdapter;
import com.ixralin.obbetia.nankin.base.LibNewActivity;
import com.ixralin.obbetia.nankin.entity.PulsatorWasher;
import com.ixralin.obbetia.nankin.entity.PulsatorWasherModel;
import com.ixralin.obbetia.nankin.view.ToggleButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_intelligent_delivery)
public class IntelligentDeliveryActivity extends LibNewActivity {

    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;

    @ViewInject(R.id.detergent_layout)
    RelativeLayout detergentLayout;
    @ViewInject(R.id.detergent_toggle)
    ToggleButton detergentToggle;
    @ViewInject(R.id.detergent_text)
    TextView detergentText;
    @ViewInject(R.id.detergent_list)
    ListView detergentList;

    @ViewInject(R.id.cisagent_layout)
    RelativeLayout cisagentLayout;
    @ViewInject(R.id.cisagent_toggle)
    ToggleButton cisagentToggle;
    @ViewInject(R.id.cisagent_text)
    TextView cisagentText;
    @ViewInject(R.id.cisagent_list)
    ListView cisagentList;

    /**
     * array holds the list labels and value holds the matching dose counts at the same index, so
     * positions 0, 1 and 2 send 2, 4 and 8.
     */
    String[] array = {"少量", "中量", "多量"};

    int[] value = {2, 4, 8};

    /**
     * Working counts for detergent and agent; each refresh resets them from the model, and user
     * actions change them before sending.
     */
    int detergent;

    int cisagent;

    IntelligentDeliveryAdapter detergentAdapter;

    IntelligentDeliveryAdapter cisagentAdapter;

    String modelName;

    PulsatorWasher model;

    /**
     * Copy of model that carries the outgoing change, so the fields of model itself stay as the
     * device last reported them.
     */
    PulsatorWasher tempModel;

    PulsatorWasherModel xyjConditioner;

    @Override
    public void initView() {
        super.initView();
        // Used only in refresh, to decide whether the amount lists are shown.
        modelName = getInActivityStrValues()[0];
        model = (PulsatorWasher) getInActivitySerValue();
        xyjConditioner = new PulsatorWasherModel();
        title_text.setText(R.string.intelligent_delivery);
        detergentAdapter = new IntelligentDeliveryAdapter(this, array);
        cisagentAdapter = new IntelligentDeliveryAdapter(this, array);
        detergentList.setAdapter(detergentAdapter);
        cisagentList.setAdapter(cisagentAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the device for its state; the reply arrives in onDeviceDataChange. refresh then
        // draws the stored model at once, so model must already be set.
        sendCmd(xyjConditioner.query(), -1);
        refresh();
    }

    @Override
    public void addEvent() {
        detergentToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (!pulsatorMutex()) {
                    // the tap has flipped the toggle: it shows the washer's amount again
                    refresh();
                    return;
                }
                // Turning on sends the middle dose, value[1] which is 4, and turning off sends 1.
                // refresh treats any count other than 2, 4 or 8, such as this 1, as off.
                if (on) {
                    detergent = value[1];
                } else {
                    detergent = 1;
                }
                try {
                    tempModel = (PulsatorWasher) model.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Each send sets runStatus to 0 on the copy along with the new count.
                tempModel.runStatus = 0;
                tempModel.detergentCount = detergent;
                sendControlData(xyjConditioner.packageData(tempModel), "正在修改投放用量");
            }
        });
        cisagentToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (!pulsatorMutex()) {
                    // the tap has flipped the toggle: it shows the washer's amount again
                    refresh();
                    return;
                }
                // Same rule as the detergent toggle: on sends 4, off sends 1, and the change goes
                // into agentCount.
                if (on) {
                    cisagent = value[1];
                } else {
                    cisagent = 1;
                }
                try {
                    tempModel = (PulsatorWasher) model.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                tempModel.runStatus = 0;
                tempModel.agentCount = cisagent;
                sendControlData(xyjConditioner.packageData(tempModel), "正在修改投放用量");
            }
        });
        detergentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!pulsatorMutex())
                    return;
                // A list position maps straight to a dose: a tap on position 2 sends 8.
                detergent = value[position];
                try {
                    tempModel = (PulsatorWasher) model.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                tempModel.runStatus = 0;
                tempModel.detergentCount = detergent;
                sendControlData(xyjConditioner.packageData(tempModel), "正在修改投放用量");
            }
        });

        cisagentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!pulsatorMutex())
                    return;
                cisagent = value[position];
                try {
                    tempModel = (PulsatorWasher) model.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                tempModel.runStatus = 0;
                tempModel.agentCount = cisagent;
                sendControlData(xyjConditioner.packageData(tempModel), "正在修改投放用量");
            }
        });
    }

    @Event(value = {R.id.left_layout, R.id.right_text}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_text:
                // This button checks only that the device is online, not the other rules in
                // pulsatorMutex. It sends both working counts in one packet.
                if (!isDeviceOnline(device.getDeviceUID())) {
                    showMsg("设备已离线!");
                    return;
                }
                try {
                    tempModel = (PulsatorWasher) model.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                tempModel.runStatus = 0;
                tempModel.detergentCount = detergent;
                tempModel.agentCount = cisagent;
                sendControlData(xyjConditioner.packageData(tempModel), "正在修改投放用量");
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isNet) {
        if (!isNet) {
            showMsg(R.string.check_network);
        }
    }

    @Override
    protected void onDeviceDataChange(boolean noSignal, byte[] out) {
        if (!noSignal) {
            // A reply is parsed over the held model, and with no signal the query is sent again;
            // the controls are redrawn in both cases.
            model = xyjConditioner.getModel(out, model);
        } else {
            sendCmd(xyjConditioner.query(), -1);
        }
        refresh();
    }

    @Override
    protected void onDeviceOnlineChange(boolean online) {

    }

    @Override
    protected void onDeviceNameChange() {
        refresh();
    }

    private void refresh() {
        // Resets the working counts to the device's values, so a change that was blocked or not
        // yet confirmed is discarded.
        detergent = model.detergentCount;
        cisagent = model.agentCount;
        // Matches the count against value in order. For example, a detergentCount of 4 turns the
        // toggle on and, for the one model name checked, shows the list with index 1 selected. For
        // any other model name the list's visibility is left as it was while the toggle is on.
        if (model.detergentCount == value[0]) {
            detergentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                detergentList.setVisibility(View.VISIBLE);
                detergentAdapter.setSelected(0);
            }
        } else if (model.detergentCount == value[1]) {
            detergentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                detergentList.setVisibility(View.VISIBLE);
                detergentAdapter.setSelected(1);
            }
        } else if (model.detergentCount == value[2]) {
            detergentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                detergentList.setVisibility(View.VISIBLE);
                detergentAdapter.setSelected(2);
            }
        } else {
            // Any other count, including the 1 sent by turning the toggle off, turns the toggle
            // off and hides the list.
            detergentToggle.setToggleOff();
            detergentList.setVisibility(View.GONE);
        }
        if (model.agentCount == value[0]) {
            cisagentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                cisagentList.setVisibility(View.VISIBLE);
                cisagentAdapter.setSelected(0);
            }
        } else if (model.agentCount == value[1]) {
            cisagentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                cisagentList.setVisibility(View.VISIBLE);
                cisagentAdapter.setSelected(1);
            }
        } else if (model.agentCount == value[2]) {
            cisagentToggle.setToggleOn();
            if (modelName.equals("XQB90-55ASDiF")) {
                cisagentList.setVisibility(View.VISIBLE);
                cisagentAdapter.setSelected(2);
            }
        } else {
            cisagentToggle.setToggleOff();
            cisagentList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when every check passes; the first failing check shows its message and
     * returns false. A null device fails with no message.
     */
    private boolean pulsatorMutex() {
        if (device == null) {
            return false;
        }
        if (!isDeviceOnline(device.getDeviceUID())) {
            showMsg("设备已离线!");
            return false;
        }
        // Fault status values 0x00 and 0x12 both pass; any other value blocks.
        if (model.abortStatus1 != 0x00 && model.abortStatus1 != 0x12) {
            showMsg("请先解除故障!");
            return false;
        }
        if (model.childLock) {
            showMsg("请先解除童锁!");
            return false;
        }
        if (model.curProgress == 0x02 && model.appointTime != 0) {
            showMsg("称重状态下，无法操作该功能!");
            return false;
        }
        if (model.curProgress == 0x01) {
            showMsg("预约倒计时中，请关机重设!");
            return false;
        }
        if (model.runStatus == 0x03) {
            showMsg("暂停状态下，无法操作该功能!");
            return false;
        }
        // A nonzero appointTime blocks unless runStatus is 0x04; a runStatus of 0x03 was already
        // rejected above.
        if (model.appointTime != 0 && model.runStatus != 0x04) {
            showMsg("设置预约后，无法操作该功能!");
            return false;
        }
        if (model.curProgress != 0 && model.runStatus == 5) {
            showMsg("正在运行中，无法操作该功能!");
            return false;
        }
        if (model.curProgress == 11) {
            showMsg("正在留水中，无法操作该功能!");
            return false;
        }
        return true;
    }
}
