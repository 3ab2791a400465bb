package com.ixralin.obbetia.nankin.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash_screen)
public class SplashScreenActivity extends BaseActivity {

    @ViewInject(R.id.splash_img)
    ImageView splash_img;

    /**
     * Message 0 schedules the move to LoginActivity 1500 ms later on this same Handler (the posted
     * Runnable also arrives with what 0, and schedules nothing); the splash finishes as it moves on.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0 && msg.getCallback() == null) {
                final Handler mHandler = this;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goActivity(LoginActivity.class);
                        finish();
                    }
                }, 1500);
            }
        }
    };

    @Override
    public void addEvent() {

    }

    @Override
    public void initView() {
        // Scheduled once, when the screen is created; the splash then gives way to the login
        // screen.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }
}
