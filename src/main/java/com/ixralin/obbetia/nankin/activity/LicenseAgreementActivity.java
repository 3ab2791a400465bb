/*
 * Shows the app's service agreement, read from a bundled asset text file into a TextView; the back
 * button closes the page. readStream loads the whole file into memory. If the asset cannot be
 * opened, the stack trace is printed and the text view keeps its layout content.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * App服务协议页面
 */
@ContentView(R.layout.activity_license_agreement)
public class LicenseAgreementActivity extends BaseActivity {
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

    @ViewInject(R.id.content_text)
    TextView contentText;

    @Override
    public void initView() {
        title_text.setText("乐居App服务协议");
        try {
            // Only the asset open can throw here, because readStream catches its own read errors.
            String content = readStream(getAssets().open("licenseagreement_cn.txt"));
            contentText.setText(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addEvent() {
    }

    /**
     * Copies the stream in 10 KB chunks until read returns -1. A read error stops the copy quietly
     * and returns the bytes read so far. toString decodes with the platform default charset, which
     * is UTF-8 on Android.
     */
    private String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        byte[] buff = new byte[1024 * 10];
        try {
            while ((i = is.read(buff)) != -1) {
                bo.write(buff, 0, i);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
        }
        return bo.toString();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.left_layout})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean b) {

    }
}
