/*
 * Shows the washing tips notice, with guide, class and attention sections, each a layout holding a
 * title text and a hint text. initView only sets the title, and only the back area is handled, by
 * closing the screen.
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
 * 注意事项-洗衣提示
 */
@ContentView(R.layout.activity_attention_wash)
public class AttentionWashActivity extends BaseActivity{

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
    @ViewInject(R.id.guide_layout)
     RelativeLayout guideLayout;
    @ViewInject(R.id.guide_text)
    TextView guideText;
    @ViewInject(R.id.guide_hint_text)
    TextView guideHintText;
    @ViewInject(R.id.class_layout)
     RelativeLayout classLayout;
    @ViewInject(R.id.class_text)
    TextView classText;
    @ViewInject(R.id.class_hint_text)
    TextView classHintText;
    @ViewInject(R.id.attention_layout)
     RelativeLayout attentionLayout;
    @ViewInject(R.id.attention_text)
    TextView attentionText;
    @ViewInject(R.id.attention_hint_text)
    TextView attentionHintText;

    @Override
    public void initView() {
        title_text.setText(R.string.attention_wash);
    }

    @Override
    public void addEvent() {

    }

    /**
     * The annotation binds only left_layout, so the sections are not clickable here and the switch
     * has a single case.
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
