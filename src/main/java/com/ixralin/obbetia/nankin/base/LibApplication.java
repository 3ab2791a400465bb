/*
 * Sets up process-wide state when the app process starts, and keeps it for screens to read through
 * getters. The constructor installs default SDK credentials. onCreate reads package info, parses
 * errorCode.xml into IConstants.errors, decides whether this version is running for the first
 * time, and then replaces those credentials. It goes on to install the crash handler, bind the
 * smart service on a worker thread, attach an MQTT listener, create the device manager, register
 * for push and copy a bundled database. The service stub, account, function map and push register
 * live in fields that any holder of this Application can read.
 */
package com.ixralin.obbetia.nankin.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.util.CopyFileFromAssets;
import com.ixralin.obbetia.nankin.util.CrashHandler;
import com.ixralin.obbetia.nankin.util.DevicesUtil;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.ixralin.obbetia.nankin.xml.parser.SaxErrorCodeParser;
import com.obbetia.API;
import com.obbetia.aidl.ISmart;
import com.obbetia.core.Account;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.iot.net.SkyPushRegister;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.transmit.MQTTServerListener;
import com.obbetia.transmit.mqtt.MqttClientInterface;
import com.obbetia.utils.Logger;

import java.util.LinkedHashMap;

import org.xutils.x;

public class LibApplication extends Application {
    /**
     * Preference key under which judgeIsFirstStart stores the last versionCode it saw; the string
     * is the key name, not a version.
     */
    private final String ObbetiaNankinVerCode = "ObbetiaNankinVerCode"; // 版本号。

    public static final String DEFAULT_APP_KEY = "YOUR_APP_KEY";
    public static final String DEFAULT_SECRET = "YOUR_APP_SECRET";

    /**
     * Binding callbacks arrive on the main thread. On a disconnect the binding is requested again,
     * and mISmart keeps the stub it last received until the next connect replaces it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            XDLog.xdLogV("connect service");
            mISmart = ISmart.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            XDLog.xdLogV("disconnect service");
            bindService();
        }
    };

    /**
     * Set in onCreate, so getAppContext returns null for code that runs before the Application is
     * created.
     */
    private static Context context;
    // 绑定的 SmartService（设备管理页经它查询在线状态）
    private ISmart mISmart;
    PackageInfo packageInfo;
    /**
     * True when the stored versionCode is missing or differs from the installed one; screens can
     * clear it through setIsFirstStart.
     */
    boolean isFirstStart;
    Account account;
    // 错误码解析器
    SaxErrorCodeParser errorCodeParser;

    LinkedHashMap<String, LinkedHashMap<String, String>> functions;
    SkyPushRegister pushRegister;
    MqttClientInterface mqttClientInterface;

    /**
     * Runs before onCreate, so these defaults stay in SkySdkConstants only until onCreate replaces
     * them after judgeIsFirstStart.
     */
    public LibApplication() {
        SkySdkConstants.setAppKey(DEFAULT_APP_KEY);
        SkySdkConstants.setSecret(DEFAULT_SECRET);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        x.Ext.init(this);
        // Package lookup and error-code parsing share one try. If getPackageInfo throws, the
        // parser is never built and IConstants.errors is left as it was; BaseFragment.getCodeInfo
        // treats a null value there as no match.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            errorCodeParser = new SaxErrorCodeParser();
            IConstants.errors = errorCodeParser.parse(getAssets().open("errorCode.xml"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // judgeIsFirstStart reads packageInfo, so this call must stay after the lookup above.
        isFirstStart = judgeIsFirstStart();
        //南京
        SkySdkConstants.setAppKey("YOUR_NANKIN_APP_KEY");
        // Together with the setAppKey call above, this overrides the constructor's defaults for
        // the rest of the process.
        SkySdkConstants.setSecret("YOUR_NANKIN_APP_SECRET");
        // 用于界面出现异常时每次都捕获异常代码的工具类
        initExceptionHandler();
        // bindService returns at once, and mISmart stays null until onServiceConnected runs, so
        // getISmart can return null early after launch.
        this.bindService();
        mqttClient();
        // 初始化南京设备管理器
        DevicesUtil.getInstance();
        initPush();
        copyDatabases();
    }

    void initExceptionHandler() {
        CrashHandler.getInstance().init(this);
    }

    private void copyDatabases() {
        CopyFileFromAssets.copy(this, "washer_errors.db");
    }

    /**
     * A new thread is started for each call, including every rebind from onServiceDisconnected.
     * The intent is limited to this app's own package, so only its own service can answer the
     * action.
     */
    private void bindService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.obbetia.service.SMART_SERVICE");
                intent.setPackage(getBaseContext().getPackageName());
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }).start();
    }

    private void mqttClient() {
        mqttClientInterface = API.getMqttClient(this);
        mqttClientInterface.addListener(new MQTTServerListener() {
            @Override
            public void onServerConnChange(boolean connect) {
                Logger.e("onServerConnChange:" + connect);
            }

            @Override
            public boolean onUserData(String topic, byte[] data, boolean retained) {
                try {
                    // The payload bytes are decoded with the platform default charset only for
                    // this log line.
                    Logger.i("mqtt push " + topic + ":" + new String(data));
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void initPush(){
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        // The registration ID can be null right after init. It is still passed to the builder, and
        // only a warning is logged.
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        if (registrationID == null) {
            Logger.w("j push:", "rid == null");
        }
        pushRegister = new SkyPushRegister.Builder(getApplicationContext())
                .enableAuto(true)
                .rid(registrationID)
                .registerListener(new ResponseClassBasicListener() {
                    @Override
                    public void onSuccess(Object obj, ApiResponse<Object> response) {
                        Logger.w("j push:", "register push id ok");
                    }
                    @Override
                    public void onFail(int code, String msg) {
                        Logger.w("j push:", "register push id fail " + code + " " + msg);
                    }
                })
                .build();
    }

    public SkyPushRegister getPushRegister(){
        return pushRegister;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setIsFirstStart(boolean isFirst) {
        isFirstStart = isFirst;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public ISmart getISmart() {
        return mISmart;
    }

    public DevicesUtil getDevicesService() {
        return DevicesUtil.getInstance();
    }

    public LinkedHashMap<String, LinkedHashMap<String, String>> getFunctions() {
        return functions;
    }

    public void setFunctions(LinkedHashMap<String, LinkedHashMap<String, String>> functions) {
        this.functions = functions;
    }

    /**
     * Worked cases: stored 0 with installed 7 writes 7 and returns true; stored 6 with installed 7
     * writes 7 and returns true; stored 7 with installed 7 returns false. commit writes
     * synchronously, so the next launch sees the new value.
     */
    private boolean judgeIsFirstStart() {
        // 判断当前版本是否首次运行
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // 取得保存的版本号，如果没有该值，说明还未写入，默认值为0
        int versionCode = sp.getInt(ObbetiaNankinVerCode, 0);
        int b = packageInfo.versionCode;
        if (versionCode == 0 || versionCode != b) {
            sp.edit().putInt(ObbetiaNankinVerCode, packageInfo.versionCode).commit();
            return true;
        }
        return false;
    }

    public static Context getAppContext() {
        return context;
    }
}
