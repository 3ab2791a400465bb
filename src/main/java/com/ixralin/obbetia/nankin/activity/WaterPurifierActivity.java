/*
 * Shows and controls a water purifier. The device snapshot handed to the activity is drawn by
 * refresh. Each user action changes one field of that snapshot, encodes the whole snapshot with
 * WaterPurifierModel.setData and sends it with a numeric command code. Before each change the old
 * field value is kept in temp, so a reply with isSet true can put it back. Replies arrive in
 * onDeviceDataChange, which either parses the bytes into the snapshot or rolls back and
 * re-queries, and then redraws. A query is also sent on every onStart, so the screen asks for
 * fresh state each time it becomes visible.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.LibNewActivity;
import com.ixralin.obbetia.nankin.entity.WaterPurifier;
import com.ixralin.obbetia.nankin.entity.WaterPurifierModel;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_water_purifier)
public class WaterPurifierActivity extends LibNewActivity {

    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.key_layout)
    LinearLayout key_layout;

    @ViewInject(R.id.key_img)
    ImageView key_img;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;


    @ViewInject(R.id.abnormal_layout)
    LinearLayout abnormal_layout;
    @ViewInject(R.id.abnormal_text)
    TextView abnormal_text;
    @ViewInject(R.id.abnormal_img)
    ImageView abnormal_img;


    @ViewInject(R.id.in_water_quality_layout)
    LinearLayout in_water_quality_layout;
    @ViewInject(R.id.out_water_quality_layout)
    LinearLayout out_water_quality_layout;
    @ViewInject(R.id.in_water_quality_val_text)
    TextView in_water_quality_val_text;
    @ViewInject(R.id.out_water_quality_val_text)
    TextView out_water_quality_val_text;
    @ViewInject(R.id.in_water_quality_state_text)
    TextView in_water_quality_state_text;
    @ViewInject(R.id.out_water_quality_state_text)
    TextView out_water_quality_state_text;
    @ViewInject(R.id.filter_val_text)
    TextView filter_val_text;
    @ViewInject(R.id.filter_su_text)
    TextView filter_su_text;

    @ViewInject(R.id.water_adjust_text)
    TextView water_adjust_text;
    @ViewInject(R.id.water_adjust_seekbar)
    SeekBar water_adjust_seekbar;

    @ViewInject(R.id.power_img)
    ImageView power_img;
    @ViewInject(R.id.power_text)
    TextView power_text;
    @ViewInject(R.id.state_text)
    TextView state_text;
    @ViewInject(R.id.power_layout)
    LinearLayout power_layout;

    @ViewInject(R.id.chong_xi_img)
    ImageView chong_xi_img;
    @ViewInject(R.id.chong_xi_text)
    TextView chong_xi_text;
    @ViewInject(R.id.chong_xi_layout)
    LinearLayout chong_xi_layout;

    @ViewInject(R.id.cold_img)
    ImageView cold_img;
    @ViewInject(R.id.cold_text)
    TextView cold_text;
    @ViewInject(R.id.cold_layout)
    LinearLayout cold_layout;

    @ViewInject(R.id.nt_img)
    ImageView nt_img;
    @ViewInject(R.id.nt_text)
    TextView nt_text;
    @ViewInject(R.id.nt_layout)
    LinearLayout nt_layout;

    @ViewInject(R.id.red_milk_img)
    ImageView red_milk_img;
    @ViewInject(R.id.red_milk_text)
    TextView red_milk_text;
    @ViewInject(R.id.red_milk_layout)
    LinearLayout red_milk_layout;

    @ViewInject(R.id.coffee_img)
    ImageView coffee_img;
    @ViewInject(R.id.coffee_text)
    TextView coffee_text;
    @ViewInject(R.id.coffee_layout)
    LinearLayout coffee_layout;

    @ViewInject(R.id.boiled_water_img)
    ImageView boiled_water_img;
    @ViewInject(R.id.boiled_water_text)
    TextView boiled_water_text;
    @ViewInject(R.id.boiled_water_layout)
    LinearLayout boiled_water_layout;
    @ViewInject(R.id.filter_layout)
    LinearLayout filter_layout;
    @ViewInject(R.id.in_water_quality_line)
    View in_water_quality_line;
    @ViewInject(R.id.out_water_quality_line)
    View out_water_quality_line;
    @ViewInject(R.id.filter_text)
    TextView filter_text;
    /**
     * Current device state that refresh draws from. It starts as the value handed to the activity
     * and is reassigned from each parsed reply.
     */
    WaterPurifier model;
    /**
     * Encodes the snapshot into set commands, builds query commands and parses reply bytes back
     * into a WaterPurifier.
     */
    WaterPurifierModel jsjConditioner;

    ArrayList<String> abnormals;


    @Override
    public void initView() {
        // refresh reads fields of model right after this, so the value handed in has to be
        // non-null.
        model = (WaterPurifier) getInActivitySerValue();

        // This is a placeholder until refresh below replaces it with the device name.
        title_text.setText(R.string.null_value);
        jsjConditioner = new WaterPurifierModel();
        super.initView();
        refresh();
    }

    @Override
    public void addEvent() {
        water_adjust_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Temperature is sent once, when the user releases the thumb, rather than on every
            // progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                temp = model.WaterTemperature;
                // The slider progress is used as the temperature directly. refresh highlights a
                // preset icon only if the value lands exactly on 0, 25, 60, 85 or 100.
                model.WaterTemperature = seekBar.getProgress();
                sendCmd(24, "正在设置温度");
            }
        });


    }

    /**
     * Holds the previous value of whichever field the last command changed, and the temperature,
     * kid mode, power and rinse commands all share it. onDeviceDataChange writes it back when a
     * reply comes with isSet true.
     */
    int temp = 0;
    int temp2 = 0;
    int temp3 = 0;


    /**
     * Encodes the full current snapshot, not only the changed field, and forwards it with the
     * command code and message to the base-class sendCmd.
     */
    private void sendCmd(int num, String str) {
        sendCmd(this.jsjConditioner.setData(this.model), num, str);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The query uses code -1, which matches none of the rollback codes in onDeviceDataChange.
        sendCmd(this.jsjConditioner.query(), -1);
    }


    /**
     * The preset temperature buttons send code 24 with fixed values 0, 25, 60, 85 and 100. The
     * toggles use 2 as on and 1 as off: 23 is power, 25 is kid mode and 26 is rinse.
     */
    @Event(value = {R.id.nt_layout, R.id.coffee_layout, R.id.boiled_water_layout, R.id.red_milk_layout, R.id.cold_layout, R.id.right_text, R.id.key_layout, R.id.power_layout, R.id.chong_xi_layout, R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
        case R.id.cold_layout:
            temp = model.WaterTemperature;
            model.WaterTemperature = 0;
            sendCmd(24, "正在设置温度");
            break;
        case R.id.nt_layout:

            temp = model.WaterTemperature;
            model.WaterTemperature = 25;
            sendCmd(24, "正在设置温度");



            break;
        case R.id.red_milk_layout:

            temp = model.WaterTemperature;
            model.WaterTemperature = 60;
            sendCmd(24, "正在设置温度");



            break;
        case R.id.coffee_layout:
            temp = model.WaterTemperature;
            model.WaterTemperature = 85;
            sendCmd(24, "正在设置温度");
            break;
        case R.id.boiled_water_layout:

            temp = model.WaterTemperature;
            model.WaterTemperature = 100;
            sendCmd(24, "正在设置温度");


            break;
        case R.id.left_layout:
            back();
            break;
        case R.id.right_text:
        case R.id.key_layout:
            // Any KidMode other than 2 counts as off and switches to 2. For example, 0 before the
            // first reply becomes 2 and the second message is sent.
            temp = model.KidMode;
            if (model.KidMode == 2) {
                model.KidMode = 1;
                sendCmd(25, "正在关闭儿童模式");

            } else {
                model.KidMode = 2;
                sendCmd(25, "正在开启儿童模式");

            }
            break;
        case R.id.power_layout:
            temp = model.Power;
            // As with kid mode, only 2 counts as on, so Power 0 or 1 switches to 2 and sends the
            // second message.
            if (model.Power == 2) {
                model.Power = 1;
                sendCmd(23, "正在关机");
            } else {
                model.Power = 2;
                sendCmd(23, "正在开机");
            }


            break;
        case R.id.chong_xi_layout:
            temp = model.ChongXi;
            // Same rule as above: ChongXi 2 becomes 1, and anything else becomes 2.
            if (model.ChongXi == 2) {
                model.ChongXi = 1;
                sendCmd(26, "正在关闭冲洗");
            } else {
                model.ChongXi = 2;
                sendCmd(26, "正在开启冲洗");
            }

            break;
        default:
            break;
        }
    }

    private void back() {
        // Both the back arrow and the hardware back key come through here, so the caller gets
        // result 1001 either way.
        setResult(1001);
        finish();
    }

    private void refresh() {


        // device is a base-class field. Re-running refresh after a rename picks up the new name.
        title_text.setText(device.getDeviceName());

        in_water_quality_val_text.setText(model.InWater + "");
        out_water_quality_val_text.setText(model.OutWater + "");


        // Bands are 1–49, 50–250, 251–599 and 600 or more. Any other value, including 0, shows the
        // null_value string.
        if (model.InWater > 0 && model.InWater < 50) {

            in_water_quality_state_text.setText("优");

        } else if (model.InWater >= 50 && model.InWater <= 250) {

            in_water_quality_state_text.setText("良");


        } else if (model.InWater > 250 && model.InWater < 600) {
            in_water_quality_state_text.setText("中");
        } else if (model.InWater >= 600) {
            in_water_quality_state_text.setText("差");

        } else {
            in_water_quality_state_text.setText(R.string.null_value);


        }

        if (model.OutWater > 0 && model.OutWater < 50) {
            out_water_quality_state_text.setText("优");
        } else if (model.OutWater >= 50 && model.OutWater <= 250) {
            out_water_quality_state_text.setText("良");

        } else if (model.OutWater > 250 && model.OutWater < 600) {
            out_water_quality_state_text.setText("中");
        } else if (model.OutWater >= 600) {
            out_water_quality_state_text.setText("差");
        } else {
            out_water_quality_state_text.setText(R.string.null_value);

        }

        // Remaining filter life as a truncated integer percentage. For example, 30 usable and 70
        // used days give 30 * 100 / 100 = 30%, and 1 usable with 2 used gives 33%. Before the
        // purifier has reported (no days at all) it shows the null_value string.
        int filterDays = model.Lv1BeUsableDays + model.Lv1UsedDays;
        filter_val_text.setText(filterDays == 0 ? getString(R.string.null_value) : (model.Lv1BeUsableDays * 100 / filterDays) + "%");

        // This only moves the slider to the reported value. Nothing is sent, because sending
        // happens only in onStopTrackingTouch.
        water_adjust_seekbar.setProgress(model.WaterTemperature);

        // The icon and power_text show the action a tap would take, while state_text shows the
        // current state. With Power 2 (on), the icon is unselected and the power-off string is
        // shown.
        if (model.Power == 2) {
            power_img.setSelected(false);
            power_text.setText(R.string.water_purifier_power_off);
            state_text.setText("工作状态 开机");
        } else {
            power_img.setSelected(true);
            power_text.setText(R.string.water_purifier_power_on);
            state_text.setText("工作状态 关机");
        }
        // A selected right_text means kid mode is not 2. The same pattern applies to the rinse
        // icon below.
        if (model.KidMode == 2) {
            right_text.setSelected(false);
        } else {
            right_text.setSelected(true);
        }

        if (model.ChongXi == 2) {
            chong_xi_img.setSelected(false);
        } else {
            chong_xi_img.setSelected(true);

        }
        // Only exact matches change the highlight. Any other temperature leaves the preset icons
        // as they are.
        if (model.WaterTemperature == 0) {
            changeColor(cold_img);

        } else if (model.WaterTemperature == 25) {
            changeColor(nt_img);
        } else if (model.WaterTemperature == 60) {
            changeColor(red_milk_img);
        } else if (model.WaterTemperature == 85) {
            changeColor(coffee_img);
        } else if (model.WaterTemperature == 100) {
            changeColor(boiled_water_img);
        }


        // INVISIBLE keeps the banner's space in the layout. When Fault is non-zero, the first flag
        // equal to 1 in this order picks the message, so a cap error outranks all the others.
        if (model.Fault == 0) {
            abnormal_layout.setVisibility(View.INVISIBLE);
        } else {

            if (model.RadiatorCapErr == 1) {
                abnormal_text.setText("水箱盖未闭合换水");
            } else if (model.ChangeErr == 1) {
                abnormal_text.setText("缺水 换水");
            } else if (model.DryErr == 1) {

                abnormal_text.setText("干烧");
            } else if (model.WaterTemperatureErr == 1) {
                abnormal_text.setText("原水温度异常");

            } else if (model.OfWaterErr == 1) {
                abnormal_text.setText("制水异常");

            } else if (model.WaterHErr == 1) {
                abnormal_text.setText("水质高换水");

            }


            abnormal_layout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Clears all five preset icons before selecting the one passed in, so exactly one preset shows
     * as selected.
     */
    private void changeColor(ImageView imageView) {
        cold_img.setSelected(false);
        nt_img.setSelected(false);
        red_milk_img.setSelected(false);
        coffee_img.setSelected(false);
        boiled_water_img.setSelected(false);
        imageView.setSelected(true);
    }

    @Override
    protected void onDeviceDataChange(boolean isSet, byte[] data) {

        abnormals = new ArrayList<String>();


        if (!isSet) {
            // Parses the reply bytes into the snapshot, passing the current model in along with
            // the data.
            model = jsjConditioner.getModel(data, model);

        } else {
            // a failed set command: restore the previous value, then query the device again
            if (funId == 24) {
                // funId is compared with the same codes passed to sendCmd, so each branch restores
                // only the field that command changed.
                model.WaterTemperature = temp;
            } else if (funId == 25) {
                model.KidMode = temp;
            } else if (funId == 23) {
                model.Power = temp;
            } else if (funId == 26) {
                model.ChongXi = temp;
            }
            // Re-queries so that the restored value is followed by the device's own reported
            // state.
            sendCmd(this.jsjConditioner.query(), -1);
        }
        model.FaultLift = 0;
        // This runs for both kinds of reply, so the screen redraws after a parse and after a
        // rollback.
        refresh();
    }


    @Override
    protected void onDeviceOnlineChange(boolean is) {

    }

    @Override
    protected void onDeviceNameChange() {
        refresh();
    }

    @Override
    public void isNetWorkConnected(boolean isConn) {
        if (!isConn) {
            // Only a lost connection is reported. Reconnecting shows nothing.
            showMsg(R.string.check_network);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through back so the result code is set. Returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
