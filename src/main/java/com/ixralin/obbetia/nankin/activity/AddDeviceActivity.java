/*
 * Offers the two ways to add a device and opens either the form screen or the LAN screen for a
 * result. When either one returns 102, this screen passes 102 on to its own caller and closes, so
 * the user lands back where adding began.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Intent;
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
 * 添加设备入口：按机身码添加（扫码、输入机身码、按型号选择），或添加局域网内发现的设备
 */
@ContentView(R.layout.activity_add_device)
public class AddDeviceActivity extends BaseActivity {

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
    @ViewInject(R.id.code_layout)
    LinearLayout codeLayout;
    @ViewInject(R.id.lan_layout)
    LinearLayout lanLayout;

    /**
     * Request code of both ways; a 102 result (device added) closes this screen too.
     */
    int RequestCode = 1001;

    @Override
    public void initView() {
        title_text.setText(R.string.add_device);
    }

    @Override
    public void addEvent() {

    }

    @Event(value = {R.id.left_layout, R.id.code_layout, R.id.lan_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.code_layout:
                // Both screens share one request code, so onActivityResult treats their results
                // alike.
                goActivity(AddDeviceFormActivity.class, RequestCode);
                break;
            case R.id.lan_layout:
                goActivity(LanActivity.class, RequestCode);
                break;
        }
    }

    /**
     * Any other result, such as the child screen closing by back, leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102: the device was added; IConstants.IsRefresh is already set, the device list reloads
        // when it shows again.
        if (requestCode == RequestCode && resultCode == 102) {
            // Passing 102 upward lets the screen that opened this one react to the added device as
            // well.
            setResult(102);
            finish();
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        // Only a lost connection is reported.
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }
}
