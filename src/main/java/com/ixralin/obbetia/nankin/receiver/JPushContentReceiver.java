/*
 * Handles push broadcasts from the JPush SDK. When the user taps a notification, it opens
 * JPushContentActivity and passes along all of the notification's extras; every other action is
 * ignored.
 */
package com.ixralin.obbetia.nankin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.activity.JPushContentActivity;
import com.obbetia.utils.Logger;

/**
 * 自定义接收器
 */
public class JPushContentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//打开通知栏消息

                Logger.d("[JPushContentReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                Intent pushContentIntent = new Intent(context, JPushContentActivity.class);
                pushContentIntent.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
                // finishes activities above an existing JPushContentActivity in the task.
                pushContentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(pushContentIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
