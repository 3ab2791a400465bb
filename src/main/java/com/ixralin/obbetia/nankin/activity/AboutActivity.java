/*
 * Shows the about screen: the title, the app's version name when package info is available, a back
 * button, and an entry that opens the contact screen.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们：应用名称和版本，联系我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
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
    @ViewInject(R.id.version_text)
    TextView version_text;
    @ViewInject(R.id.contact_layout)
    LinearLayout contact_layout;

    @Override
    public void initView() {
        title_text.setText(R.string.about);
        // packageInfo is read once by LibApplication at start.
        if (packageInfo != null) {
            // The version label is the localized prefix followed directly by versionName, with no
            // separator added.
            version_text.setText(getString(R.string.version) + packageInfo.versionName);
        }
    }

    @Override
    public void addEvent() {

    }

    /**
     * xUtils binds this method to clicks on both listed ids; the switch tells them apart.
     */
    @Event(value = {R.id.left_layout, R.id.contact_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.contact_layout:
                goActivity(ContactUsActivity.class);
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        // Only a lost connection is reported, as a toast; getting it back shows nothing.
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }
}
