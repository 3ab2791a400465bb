/*
 * Shows a fixed contact screen whose only behaviour is setting the title, closing when the
 * header's left area is tapped, and showing a check-network message when connectivity is lost.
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

@ContentView(R.layout.activity_contact_us)
public class ContactUsActivity extends BaseActivity {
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

    @ViewInject(R.id.hint_text)
    TextView hint_text;

    @Override
    public void initView() {
        title_text.setText(R.string.contact_us);
    }

    @Override
    public void addEvent() {

    }

    /**
     * Only the left header area is wired here, so other views on this screen have no click
     * handling.
     */
    @Event(value = {R.id.left_layout})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }
}
