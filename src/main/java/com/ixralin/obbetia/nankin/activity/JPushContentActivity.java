/*
 * Shows the title and alert text of a JPush notification, taken from the launching intent's
 * extras, with a back button that closes the screen.
 */
package com.ixralin.obbetia.nankin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jpush_content)
public class JPushContentActivity extends BaseActivity {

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
    @ViewInject(R.id.content_text)
    TextView contentText;

    @Override
    public void initView() {
        title_text.setText("推送内容");
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            String title = null;
            String content = null;
            // If there are no extras both values stay null, and string concatenation then writes
            // the word null in their place.
            if (bundle != null) {
                title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                content = bundle.getString(JPushInterface.EXTRA_ALERT);
            }
            // Title and content are separated by a blank line.
            contentText.setText(title + "\n\n" + content);
        }
    }

    @Override
    public void addEvent() {

    }

    /**
     * Left empty, so this screen shows no network warning.
     */
    @Override
    public void isNetWorkConnected(boolean isNet) {

    }

    @Event(value = {R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }
}
