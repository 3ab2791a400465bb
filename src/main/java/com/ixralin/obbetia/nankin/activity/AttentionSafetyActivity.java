/*
 * Shows the safety warnings notice: a general hint text, seven warning sections each made of a
 * layout, a title text and a hint text, and an eighth warning that has only a title text. initView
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
 * 注意事项-安全警示
 */
@ContentView(R.layout.activity_attention_safety)
 public class AttentionSafetyActivity extends BaseActivity{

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
    @ViewInject(R.id.safety_hint_text)
    TextView safetyHintText;
    @ViewInject(R.id.safety1_layout)
     RelativeLayout safety1Layout;
    @ViewInject(R.id.safety1_text)
    TextView safety1Text;
    @ViewInject(R.id.safety1_hint_text)
    TextView safety1HintText;
    @ViewInject(R.id.safety2_layout)
     RelativeLayout safety2Layout;
    @ViewInject(R.id.safety2_text)
    TextView safety2Text;
    @ViewInject(R.id.safety2_hint_text)
    TextView safety2HintText;
    @ViewInject(R.id.safety3_layout)
     RelativeLayout safety3Layout;
    @ViewInject(R.id.safety3_text)
    TextView safety3Text;
    @ViewInject(R.id.safety3_hint_text)
    TextView safety3HintText;
    @ViewInject(R.id.safety4_layout)
     RelativeLayout safety4Layout;
    @ViewInject(R.id.safety4_text)
    TextView safety4Text;
    @ViewInject(R.id.safety4_hint_text)
    TextView safety4HintText;
    @ViewInject(R.id.safety5_layout)
     RelativeLayout safety5Layout;
    @ViewInject(R.id.safety5_text)
    TextView safety5Text;
    @ViewInject(R.id.safety5_hint_text)
    TextView safety5HintText;
    @ViewInject(R.id.safety6_layout)
     RelativeLayout safety6Layout;
    @ViewInject(R.id.safety6_text)
    TextView safety6Text;
    @ViewInject(R.id.safety6_hint_text)
    TextView safety6HintText;
    @ViewInject(R.id.safety7_layout)
     RelativeLayout safety7Layout;
    @ViewInject(R.id.safety7_text)
    TextView safety7Text;
    @ViewInject(R.id.safety7_hint_text)
    TextView safety7HintText;
    /**
     * The eighth warning binds only a text view; unlike safety1 to safety7, no layout or hint view
     * is injected for it.
     */
    @ViewInject(R.id.safety8_text)
    TextView safety8Text;

    @Override
    public void initView() {
        title_text.setText(R.string.attention_safety);
    }

    @Override
    public void addEvent() {

    }

    /**
     * The annotation binds only left_layout, so the switch has one case and tapping a warning
     * section does nothing here.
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
        // Only a lost connection shows the network check message; a true value is ignored.
        if (!isConnected){
            showMsg(R.string.check_network);
        }
    }
}
