/*
 * Gives its FragmentActivity subclasses a common start-up and shared helpers. onCreate removes the
 * title bar, registers the activity with AppManager, injects the views, then calls initView and
 * addEvent in that order; onDestroy hands the activity to AppManager.finishActivity. The class
 * also reports resume and pause to JPush and offers toasts, a single progress dialog, error-code
 * messages, saved login values and a top-activity check.
 */
package com.ixralin.obbetia.nankin.base.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.base.LibApplication;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.ErrorCode;
import com.ixralin.obbetia.nankin.util.AppManager;

import java.util.List;

import org.xutils.x;

/**
 * 带 Fragment 的页面基类 (support FragmentActivity), the counterpart of BaseActivity: no title
 * bar, xUtils injection, then initView and addEvent. Screens that follow the network register
 * their own connectivity receiver.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String TAG;
    protected String ClassName;
    // 应用程序传递进来的上下文
    protected Context mContext;
    // 进度对话框
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        ClassName = getClass().getName();
        // This must come before the content view is set, which the inject call below does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Injection fills the @ViewInject fields and sets the @ContentView layout, so initView can
        // use the views.
        x.view().inject(this);
        // Set before initView, so subclasses can show toasts or dialogs from initView.
        mContext = this;
        initView();
        addEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told of each resume and pause of every subclass.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    protected abstract void initView();

    public abstract void addEvent();

    // 网络状态改变时
    public abstract void isNetWorkConnected(boolean isConnected);

    public LibApplication getLibApplication() {
        return (LibApplication) getApplication();
    }

    protected String getInActivityStrValue() {
        // Null when the starting intent has no "putStrValue" extra.
        return getIntent().getStringExtra("putStrValue");
    }

    public void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMsg(int msgId) {
        Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度条, not cancelable; while one is showing the new message is dropped.
     */
    public void showProgressDialog(String message) {
        if (message == null) {
            return;
        }
        if (progressDialog == null) {
            // Created the first time as non-cancelable with an empty title. Once
            // cancelProgressDialog clears the field, the next call creates a new dialog.
            progressDialog = ProgressDialog.show(mContext, "", message, false, false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 显示错误代码: the text of errorCode.xml, else "[code]" and the given text.
     */
    public void showErrMsg(int errorCode, String errorCodeInfo) {
        String errInfo = "";
        if (IConstants.errors != null) {
            for (ErrorCode.Error e : IConstants.errors.getError()) {
                // Codes are stored as strings, so the int is turned into text for the comparison.
                if (e.getCode().equals(errorCode + "")) {
                    errInfo = e.getCn();
                    break;
                }
            }
        }
        // No table, no matching code or an empty getCn text falls back; for example, code 123 with
        // "timeout" shows "[123]timeout".
        if (errInfo == null || errInfo.equals("")) {
            errInfo = "[" + errorCode + "]" + errorCodeInfo;
        }
        showMsg(errInfo);
    }

    // 获取配置文件中 用户名
    protected String getUserName() {
        // Returns an empty string when no user name was saved.
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("LoginUserName", "");
    }

    // 获取配置文件中 密码
    protected String getUserPwd() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("LoginPassword", "");
    }

    protected void saveLoginUserConfig(String username, String password) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("LoginUserName", username);
        editor.putString("LoginPassword", password);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * True when className is the activity on top of the task.
     */
    protected boolean isForeground(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        // Compares the full class name, so callers must pass getName(), not the simple name.
        return className.equals(getClassName());
    }

    protected String getClassName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task only, the most recent one, and returns its top activity; returns null
        // when there is none.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            return f.getClassName();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
