/*
 * Supplies the shared behaviour that concrete fragments inherit: one-time view setup, toasts, a
 * single reusable progress dialog, error-code lookup, asset reading, activity launches with
 * extras, and device broadcast registration. onCreateView inflates and wires the view once and
 * stores the context. The toast, dialog, launch and receiver helpers depend on that context, so
 * they need onCreateView to have run first. Error text comes from IConstants.errors, which the
 * application fills from errorCode.xml at startup. Device broadcasts are filtered by an action
 * prefix the caller chooses, and each registration must be matched by unregisterDeviceReceiver on
 * the same receiver.
 */
package com.ixralin.obbetia.nankin.base.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.ErrorCode;
import com.ixralin.obbetia.nankin.util.ACache;
import com.obbetia.API;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Iterator;

import org.xutils.x;

/**
 *
 * describe：抽象基类,所有Fragment继承此类
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG;

    protected Context context;
    // 显示消息的等待框
    protected ProgressDialog progressDialog;
    protected ACache aCache;
    /**
     * Cached across view re-creation, so the layout is inflated and initView/addEvent run only
     * once per fragment instance.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = x.view().inject(this, inflater, container);
            context = getContext();
            aCache = ACache.get(context);
            // 标签为当前类名
            TAG = this.getClass().getSimpleName();
            // 自己实现该方法，获得页面上的控件并进行相关处理
            initView();
            // 该方法对控件设置事件监听，点击事件之类的操作
            addEvent();
        }
        // A returned view must have no parent, but the cached rootView may still sit in the
        // container from the previous onCreateView. It is detached first, because adding a view
        // that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so the device list is refreshed each time the
        // fragment returns to the foreground.
        super.onResume();
        // 刷新设备列表
        API.getDeviceManager(context).refreshList();
    }

    /**
     * 通用方法，具体见initView()
     */
    protected abstract void initView();

    protected abstract void addEvent();

    public void finish() {
        // getActivity is null once the fragment is detached, so this must only be called while
        // attached.
        this.getActivity().finish();
    }

    /**
     * 显示对话消息
     *
     * @param message
     */
    public void showMsg(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMsg(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both convenience overloads create a dialog that the user cannot cancel.
     */
    public void showProgressDialog(CharSequence msg) {
        showProgressDialog(msg, false);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId), false);
    }

    /**
     * 显示带有消息的等待对话框
     *
     * @param msg  消息文本
     * @param flag 是否可以取消
     */
    public void showProgressDialog(CharSequence msg, boolean flag) {
        // Cases: a null msg shows nothing; with no dialog yet, one is created; a dialog already
        // showing keeps its old text and ignores the new one; a dialog that exists but was hidden,
        // such as one the user cancelled when flag was true, is reused with the new text and flag.
        if (msg != null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", msg, false,
                        flag);
            } else if (progressDialog.isShowing()) {
                return;
            } else {
                progressDialog.setCancelable(flag);
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        }
    }

    /**
     * 取消进度条;
     * <p>
     * 自己在子页面调用这个方法
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog instead of
            // reusing the dismissed one.
            progressDialog = null;
        }
    }

    /**
     * 显示错误码对应的信息，找不到时显示传入的消息
     *
     * @param context
     * @param code
     * @param msg     错误消息
     */
    public void showErrMsg(Context context, int code, String msg) {
        // Example: code 1001 with no matching entry gives "", so msg is shown; an entry whose cn
        // text is null is also treated as "".
        String errMsg = getCodeInfo(code);
        // 错误码信息为null时按空串处理
        String minMsg = errMsg == null ? "" : errMsg;
        // 找不到错误码信息时使用传入的消息
        String addtionMsg = minMsg.equals("") ? msg : minMsg;
        // Prefixing with "" turns a null msg into the text null instead of passing null to Toast.
        showMsg(""+addtionMsg);
    }

    /**
     * 获取错误描述信息
     * 什么时候调用？返回码是错误码的时候会进行调用(一般在showErrMsg方法中进行自动调用)
     */
    public String getCodeInfo(int code) {
        // Linear scan that compares the decimal string of code, so 5 matches an entry "5" but not
        // "05". If codes repeat, the first matching entry wins. Returns "" both when nothing
        // matches and when errors was never loaded.
        boolean foundIt = false;
        String strCode = "" + code;
        String errMsg = "";
        // errors错误信息码类来自assets中的errorCode.xml文件，
        // 程序初始化时进行解析存储在IConstants类中。
        if (IConstants.errors != null) {
            Iterator<ErrorCode.Error> iterrors = IConstants.errors.getError()
                    .iterator();
            while ((iterrors.hasNext()) && (!foundIt)) {
                ErrorCode.Error errorCurrent = iterrors.next();
                if (errorCurrent.getCode().equals(strCode)) {
                    errMsg = errorCurrent.getCn();
                    foundIt = true;
                }
            }
            return errMsg;
        } else {
            errMsg = "";
        }
        return errMsg;
    }

    protected String getJson(String jsonName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // Lines are joined without separators, so line breaks are lost. The reader is closed
            // by try-with-resources. On an IOException, whatever was read before the failure is
            // returned, or "" if the asset could not be opened.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(jsonName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /********************************************** 跳转页面方法 ******************************************/
    protected void goActivity(Class<?> targetActivity) {
        goActivity(targetActivity, null, null, null, 0);
    }
    protected void goActivity(Class<?> targetActivity, int requestCode) {
        goActivity(targetActivity, null, null, null, requestCode);
    }

    protected void goActivity(Class<?> targetActivity, String putStrValue) {
        goActivity(targetActivity, putStrValue, null, null);
    }

    protected void goActivity(Class<?> targetActivity, Serializable putSerValue) {
        goActivity(targetActivity, null, putSerValue, null);
    }

    protected void goActivity(Class<?> targetActivity, Parcelable putParValue) {
        goActivity(targetActivity, null, null, putParValue);
    }

    protected void goActivity(Class<?> targetActivity, String putStrValue, Serializable putSerValue, Parcelable putParValue) {
        goActivity(targetActivity, putStrValue, putSerValue, putParValue, 0);
    }

    protected void goActivity(Class<?> targetActivity, Serializable putSerValue, int requestCode) {
        goActivity(targetActivity, null, putSerValue, null, requestCode);
    }

    protected void goActivity(Class<?> targetActivity, String putStrValue, int requestCode) {
        goActivity(targetActivity, putStrValue, null, null, requestCode);
    }

    protected void goActivity(Class<?> targetActivity, Parcelable putParValue, int requestCode) {
        goActivity(targetActivity, null, null, putParValue, requestCode);
    }

    /**
     * All overloads end here. Extras are stored under the keys putStrValue, putSerValue and
     * putParValue and skipped when null. A requestCode of 0 means a plain startActivity, so 0
     * cannot be used as a request code through these helpers.
     */
    protected void goActivity(Class<?> targetActivity, String putStrValue, Serializable putSerValue, Parcelable putParValue, int requestCode) {
        final Intent intent = new Intent(context, targetActivity);
        if (putStrValue != null) {
            intent.putExtra("putStrValue", putStrValue);
        }
        if (putSerValue != null) {
            intent.putExtra("putSerValue", putSerValue);
        }
        if (putParValue != null) {
            intent.putExtra("putParValue", putParValue);
        }
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
    /********************************************** 设备信息处理 ******************************************/
    /**
     * 广播通知详解：
     * <p>action为类名+发生变化的内容
     *
     * @Device.List.Change 设备列表发生变化
     * @Device.Data.Change 协议数据发生变化
     * @Device.Online.Change 设备在线状态发生变化
     * @Device.Delete.Change 设备被删除
     * @Device.Name.Change 设备名字修改
     */
    protected void registerDeviceReceiver(String className, BroadcastReceiver bc) {
        // Every action is prefixed with className, so a receiver registered with one prefix never
        // sees broadcasts sent with another.
        IntentFilter filter = new IntentFilter();
        filter.addAction(className + ".Device.List.Change");
        filter.addAction(className + ".Device.Data.Change");
        filter.addAction(className + ".Device.Online.Change");
        // 删除设备的通知
        filter.addAction(className + ".Device.Delete.Change");
        // 设备名称修改的通知
        filter.addAction(className + ".Device.Name.Change");
        // The flags argument exists from Android 13 on. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bc, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(bc, filter);
        }
    }

    /**
     * 注销设备广播接收器
     */
    protected void unregisterDeviceReceiver(BroadcastReceiver bc) {
        // Throws IllegalArgumentException if bc is not registered on this context, so each call
        // must pair with an earlier registerDeviceReceiver.
        context.unregisterReceiver(bc);
    }
}
