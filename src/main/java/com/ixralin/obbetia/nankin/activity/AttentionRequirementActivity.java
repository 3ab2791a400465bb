/*
 * Shows the usage requirements notice, with sections for environmental cleaning, horizontal
 * adjustment and the power socket, each a layout holding a title text and a hint text. initView
 * only sets the title, and the back area is the only clickable element handled here, which closes
 * the screen.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注意事项-使用要求
 */
@ContentView(R.layout.activity_attention_requirement)
public class AttentionRequirementActivity extends BaseActivity{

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
    @ViewInject(R.id.environmental_cleaning_layout)
     RelativeLayout environmentalCleaningLayout;
    @ViewInject(R.id.environmental_cleaning_text)
    TextView environmentalCleaningText;
    @ViewInject(R.id.environmental_cleaning_hint_text)
    TextView environmentalCleaningHintText;
    @ViewInject(R.id.horizontal_adjustment_layout)
     RelativeLayout horizontalAdjustmentLayout;
    @ViewInject(R.id.horizontal_adjustment_text)
    TextView horizontalAdjustmentText;
    @ViewInject(R.id.horizontal_adjustment_hint_text)
    TextView horizontalAdjustmentHintText;
    @ViewInject(R.id.power_socket_layout)
     RelativeLayout powerSocketLayout;
    @ViewInject(R.id.power_socket_text)
    TextView powerSocketText;
    @ViewInject(R.id.power_socket_hint_text)
    TextView powerSocketHintText;

    @Override
    public void initView() {
        title_text.setText(R.string.attention_requirement);
    }

    @Override
    public void addEvent() {

    }

    /**
     * The annotation binds only left_layout, so the switch has a single case and tapping a section
     * does nothing here.
     */
    @Event(value = R.id.left_layout,type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        // Only a lost connection shows the network check message; a true value does nothing.
        if (!isConnected){
            showMsg(R.string.check_network);
        }
    }
}
