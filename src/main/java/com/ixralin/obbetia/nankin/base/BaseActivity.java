/*
 * Common base for the app's screens. onCreate fixes the setup order: register with AppManager,
 * inject views, open the cache, read package info and register a connectivity receiver, then run
 * setViewBefore, initView and addEvent. onDestroy undoes the registration and the receiver. The
 * class also wraps the SDK managers and DevicesUtil, and keeps login credentials in
 * SharedPreferences named after the package. It shows toasts and one reusable progress dialog, and
 * maps error codes to text through IConstants.errors. It starts activities with extras under fixed
 * keys that the getInActivity readers use.
 */
package com.ixralin.obbetia.nankin.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.activity.LoginActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.ErrorCode;
import com.ixralin.obbetia.nankin.util.ACache;
import com.ixralin.obbetia.nankin.util.AppManager;
import com.ixralin.obbetia.nankin.util.DevicesUtil;
import com.obbetia.API;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.persistence.POperateType;
import com.obbetia.transmit.TransmitManagerInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class BaseActivity extends Activity {

	/**
	 * TAG
	 */
	protected String TAG;
	/**
	 * ClassName
	 */
	protected String ClassName;
	/**
	 * 应用程序传递进来的上下文
	 */
	protected Context mContext;
	/**
	 * 网络情况广播
	 */
	protected BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isConnectionChange = action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION);
			if (isConnectionChange) {
				// Every live subclass registers this receiver, so the activity first compares its
				// own class with the top activity. Only the visible screen updates the shared flag
				// and gets the isNetWorkConnected callback.
				if (isForeground(mContext.getClass().getName())) {
					ConnectivityManager connectivity = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectivity
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectivity
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// && binds tighter than ||, so each null check guards only its own network;
					// either mobile or Wi-Fi being connected counts as online.
					if (mobNetInfo != null && mobNetInfo.isConnected()
							|| wifiNetInfo != null && wifiNetInfo.isConnected()) {
						IConstants.isNetWorkConnected = true;
						isNetWorkConnected(true);
					} else {
						IConstants.isNetWorkConnected = false;
						isNetWorkConnected(false);
					}
				}
			}
		}
	};
	/**
	 * 进度对话框
	 */
	protected ProgressDialog progressDialog;
	/**
	 * 应用程序信息
	 */
	protected PackageInfo packageInfo;
	/**
	 * 缓存文件
	 */
	protected ACache aCache;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TAG and ClassName are set first so they are ready before any hook below runs.
		TAG = getClass().getSimpleName();
		ClassName =getClass().getName();
		// Must run before any content view is set, and x.view().inject below can set one from the
		// class's annotation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Injection happens before initView and addEvent, so injected views are non-null when
		// subclasses use them.
		x.view().inject(this);
		mContext = this;
		aCache=ACache.get(this);
		packageInfo = getLibApplication().getPackageInfo();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or
		// unregisterReceiver throws.
		registerBroadCast();
		// Subclass hooks run in this fixed order, after all base setup.
		setViewBefore();
		initView();
		addEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Compares the top activity's class name with the login screen's, so the device list is
		// refreshed on every resume except on the login screen.
		if(!getClassName().equals("com.ixralin.obbetia.nankin.activity.LoginActivity")){
			getDeviceManager().refreshList();
		}
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	/**
	 * Empty hook that subclasses override to run code before initView.
	 */
	@SuppressLint("NewApi")
	public void setViewBefore() {
	}
	
	private void registerBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter);
	}

	/**
	 * 调用注册交互模块推送广播,固定Action:.Device.*
	 * 
	 * @param packagename
	 *            应用包名
	 * @param receiver
	 *            广播
	 */
	protected void registerDeviceReceiver(String packagename,
			BroadcastReceiver receiver) {
		// Each action is the package name plus a fixed ".Device.*.Change" suffix. The caller must
		// later pass the same receiver to unregisterDeviceReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(packagename + ".Device.List.Change");
		filter.addAction(packagename + ".Device.Data.Change");
		filter.addAction(packagename + ".Device.Online.Change");
		filter.addAction(packagename + ".Device.Delete.Change");
		filter.addAction(packagename + ".Device.Name.Change");
		registerReceiver(receiver, filter);
	}

	protected void unregisterDeviceReceiver(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	public LibApplication getLibApplication() {
		return (LibApplication) getApplication();
	}

	/**
	 * 通过资源名，获取资源id
	 * 
	 * @param variableName
	 *            在R文件中属性名，如R.drawable.a1，variableName=a1
	 * @param c
	 *            所在的类名，如R.drawable.class
	 * @return -1 获取不到
	 */
	protected int getResId(String variableName, Class<?> c) {
		// Reads the static int field named variableName from c; any failure prints the stack trace
		// and returns -1.
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public abstract void initView();

	public abstract void addEvent();
	
	//网络状态改变时
	public abstract void isNetWorkConnected(boolean isConnected);

	public DevicesUtil getDevicesService() {
		return getLibApplication().getDevicesService();
	}

	/**
	 * @Title: search 搜索本地设备
	 * @return void
	 */
	public void search() {
		getDiscoverManager().search();
	}

	/**
	 * @Title: 获取搜索到的设备列表
	 */
	public ArrayList<DeviceTransmitSky> getSearchDeviceList() {
		// Keeps only DeviceTransmitSky results; every other DeviceInf from the search is dropped.
		ArrayList<DeviceTransmitSky> list = new ArrayList<DeviceTransmitSky>();
		List<DeviceInf> devices = getDiscoverManager().getSearchDeviceList();
		for (DeviceInf deviceInf : devices) {
			if (deviceInf instanceof DeviceTransmitSky) {
				list.add((DeviceTransmitSky) deviceInf);
			}
		}
		return list;
	}

	/**
	 * 获取设备在线状态
	 * 
	 * @param deviceID
	 * @return false:离线或出错; true:在线;
	 */
	public boolean isDeviceOnline(String deviceID) {
		try {
			// Any exception also dismisses the progress dialog so a waiting screen is released,
			// and the result is false, the same as offline.
			return getDevicesService().isDeviceOnline(deviceID);
		} catch (Exception e) {
			e.printStackTrace();
			cancelProgressDialog();
			return false;
		}
	}

	public void sendData(DeviceInf deviceSky, byte[] data) {
		try {
			// Failures are only printed, with the progress dialog dismissed; the caller gets no
			// signal that sending failed.
			getDevicesService().sendData(deviceSky, data);
		} catch (Exception e) {
			e.printStackTrace();
			cancelProgressDialog();
		}
	}

	/**
	 * @Title: getLoginManager 获取登录管理实例
	 * @return LoginManagerInterface
	 */
	public LoginManagerInterface getLoginManager() {
		return API.getLoginManager(this);
	}

	public DeviceManagerInterface getDeviceManager() {
		return API.getDeviceManager(this);
	}

	/**
	 * The device manager's listener of a screen that deletes devices from its list: it reports the
	 * deletion (back to login when the token is gone) and runs refresh on the UI thread after a
	 * deletion and after each change of the list.
	 */
	protected DeviceManagerListener deleteListener(final Runnable refresh) {
		return new DeviceManagerListener() {
			@Override
			public void onOperateResult(final POperateType pOperateType, DeviceInf deviceInf, final boolean b, final int errCode) {
				// The listener's callbacks are moved to the UI thread before they touch the
				// dialog, toasts or the refresh Runnable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Results of any operation other than Delete are ignored.
						if (pOperateType != POperateType.Delete) {
							return;
						}
						cancelProgressDialog();
						if (b) {
							// the device list reloads when it shows again
							IConstants.IsRefresh = true;
							showMsg("删除成功");
							refresh.run();
						} else if (errCode == 20008 || errCode == 20009) {
							// These two codes send the user to the login screen; any other failure
							// shows its mapped message with "删除失败" as the fallback.
							goLoginActivity();
						} else {
							showErrMsg(errCode, "删除失败");
						}
					}
				});
			}

			@Override
			public void deviceListChanged(List<DeviceInf> list) {
				// Every list change runs refresh, without touching the progress dialog.
				runOnUiThread(refresh);
			}

			@Override
			public void deviceNameChanged(DeviceInf deviceInf) {
			}
		};
	}

	public ConfigManagerInterface getConfigManager() {
		return API.getConfigManager(this);
	}

	public DiscoverManagerInterface getDiscoverManager() {
		return API.getDiscoverManager(this);
	}

	public TransmitManagerInterface getTransmitManager() {
		return API.getTransmitManager(this);
	}

	protected boolean isForeground(String className) {
		// True only when className equals the class name of the top activity of the running task;
		// an empty name or missing task info gives false.
		if (TextUtils.isEmpty(className))
			return false;

		final String currentactivityname = getClassName();
		if (currentactivityname != null && className.equals((currentactivityname))) {
			return true;
		}
		return false;
	}
	protected String getClassName() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task only, the one in front, and reads its top activity.
		List< ActivityManager.RunningTaskInfo > runningTaskInfos = manager.getRunningTasks(1) ;
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			return f.getClassName() ;
		} else {
			return null;
		}
	}
	/**
	* 判断当前程序应用是否切换到后台
	* @param context 上下文
	* @return true：程序切换到后台，false：程序没有切换到后台
	*/
	public boolean isApplicationBroughtToBackground(final Context context) {
	// True only when the front task's top activity belongs to another package; an empty task list
	// gives false.
	ActivityManager am1 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	List< ActivityManager.RunningTaskInfo > tasks = am1.getRunningTasks(1);
	if (!tasks.isEmpty()) {
		ComponentName topActivity = tasks.get(0 ).topActivity;
		if (!topActivity.getPackageName().equals(context.getPackageName())) {
			return true;
		}
	}
		return false;
	}
	/**
	 * @Title: getUserName
	 * @return 获取配置文件中 用户名
	 */
	protected String getUserName() {
		return getLoginUser(this);
	}

	/**
	 * 获取配置文件中 用户名
	 * 
	 */
	protected String getLoginUser(Context context) {
		// Both credentials live in the preferences file named after the package, under
		// LoginUserName and LoginPassword; a missing value reads as "".
		SharedPreferences preference = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return preference.getString("LoginUserName", "");
	}

	/**
	 * @Title: getUserPwd
	 * @return 获取配置文件中 密码
	 */
	protected String getUserPwd() {
		return getLoginUserPassword(this);
	}

	/**
	 * 获取配置文件中 密码
	 * 
	 */
	protected String getLoginUserPassword(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return preference.getString("LoginPassword", "");
	}

	/**
	 * @Title: saveLoginUserConfig
	 * @param username
	 * @param password
	 */
	protected void saveLoginUserConfig(String username, String password) {
		saveLoginUserConfig(this, username, password);
	}

	protected void saveLoginUserConfig(Context context, String username,
			String password) {
		SharedPreferences preference = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("LoginUserName", username);
		editor.putString("LoginPassword", password);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	public void showMsg(int msgId) {
		Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * @Title: showProgressDialog 显示进度条,cancleable为false
	 * @param message
	 */
	public void showProgressDialog(CharSequence message) {
		this.showProgressDialog(message, false);
	}
	/**
	 * @Title: showProgressDialog 显示进度条,cancleable为false
	 * @param messageId
	 */
	public void showProgressDialog(int messageId) {
		this.showProgressDialog(getString(messageId), false);
	}

	/**
	 * @Title: showProgressDialog 显示进度条
	 * @param msg
	 * @param cancelable
	 */
	public void showProgressDialog(final CharSequence msg,
			final boolean cancelable) {
		// A null message shows nothing. While the single dialog is showing, later calls return
		// without changing its message or cancelable flag.
		if (msg != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, "", msg, false,
						cancelable);
			} else {
				if (progressDialog.isShowing()) {
					return;
				} else {
					progressDialog.setCancelable(cancelable);
					progressDialog.setMessage(msg);
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * @Title: cancelProgressDialog 隐藏进度条
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			// The field is cleared after dismissing, so the next showProgressDialog builds a fresh
			// dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示错误代码
	 * 
	 * @param errorCode
	 * @param errorCodeInfo
	 */
	public void showErrMsg(int errorCode, String errorCodeInfo) {
		// Prefers the text mapped for the code; if none is found, shows the code and the fallback.
		// Example: code 123 with no match and fallback "删除失败" shows "[123]删除失败".
		String errInfo = getCodeInfo(errorCode);
		if (errInfo == null) {
			errInfo = "";
		}
		if (errInfo.equals("")) {
			errInfo = "[" + errorCode + "]" + errorCodeInfo;
		}
		showMsg(errInfo);

	}

	/**
	 * 获得错误代码信息
	 * 
	 * @param code
	 * @return 第一个匹配的错误信息，没有则为空字符串
	 */
	public String getCodeInfo(int code) {
		String codeInfo = "";
		if (IConstants.errors != null) {
			// Codes are compared as strings, so 123 matches an entry whose code is "123". The
			// first match wins, and "" is returned when nothing matches or no table is loaded.
			for (ErrorCode.Error e : IConstants.errors.getError())
				if (e.getCode().equals(code + "")) {
					codeInfo = e.getCn();
					break;
				}
		}
		return codeInfo;
	}

	/*
	 * 读取本地json文件
	 */
	
	protected String getJson(String fileName, Context context) {
		// Lines are appended without separators, which keeps JSON intact. After an IOException the
		// text read so far is returned, possibly "".
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			AssetManager assetManager = context.getAssets();
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 返回登录界面
	 */
	public void goLoginActivity() {
		//判断应用处于前台还是后台
		if(isApplicationBroughtToBackground(mContext)){
			// Nothing happens while another app is in front. Otherwise the expiry flag is set, a
			// toast is shown and the login screen restarts.
			return;
		}
		IConstants.IsLoginExpired = true;
		showMsg("登录已过期,请重新登录");
		gobackToActivity(mContext, LoginActivity.class);
	}
	/**
	 * 返回指定Activity
	 */
	public static void gobackToActivity(Context context,Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		// NEW_TASK with CLEAR_TASK drops every activity of the task so cls starts alone. NEW_TASK
		// also lets a non-activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
	
	
	/**
	 * @Title: goActivity
	 */
	protected void goActivity(Class<?> clz) {
		// Every overload ends in the six-argument version, passing null for absent extras and 0
		// for no request code.
		this.goActivity(clz, null, null, null, 0);
	}

	protected void goActivity(Class<?> clz, int requestCode) {
		this.goActivity(clz, null, null, null, requestCode);
	}

	/**
	 * @Title: goActivity 带参数传递
	 * @param clz
	 * @param strValue
	 */
	protected void goActivity(Class<?> clz, String strValue) {
		this.goActivity(clz, strValue, null, null);
	}

	protected void goActivity(Class<?> clz, Serializable serValue) {
		this.goActivity(clz, null, serValue, null);
	}

	protected void goActivity(Class<?> clz, Parcelable parValue) {
		this.goActivity(clz, null, null, parValue);
	}

	protected void goActivity(Class<?> clz, String strValue, Parcelable parValue) {
		this.goActivity(clz, strValue, null, null, parValue);
	}

	protected void goActivity(Class<?> clz, String[] strValue) {
		this.goActivity(clz, null, strValue, null, null);
	}

	protected void goActivity(Class<?> clz, String[] strValue,
			Parcelable parValue) {
		this.goActivity(clz, null, strValue, null, parValue);
	}

	protected void goActivity(Class<?> clz, String[] strValue,
			Serializable serValue) {
		this.goActivity(clz, null, strValue, serValue, null);
	}

	protected void goActivity(Class<?> clz, String strValue,
			Serializable serValue) {
		this.goActivity(clz, strValue, null, serValue, null);
	}

	protected void goActivity(Class<?> clz, String strValue,
			Serializable serValue, Parcelable parValue) {
		this.goActivity(clz, strValue, null, serValue, parValue);
	}

	protected void goActivity(Class<?> clz, String strValue,
			String[] strValues, Serializable serValue, Parcelable parValue) {
		this.goActivity(clz, strValue, strValues, serValue, parValue, 0);
	}

	protected void goActivity(Class<?> clz, Serializable serValue,
			int requestCode) {
		this.goActivity(clz, null, null, serValue, null, requestCode);
	}

	protected void goActivity(Class<?> clz, String strValue, int requestCode) {
		this.goActivity(clz, strValue, null, null, null, requestCode);
	}

	protected void goActivity(Class<?> clz, Parcelable parValue, int requestCode) {
		this.goActivity(clz, null, null, null, parValue, requestCode);
	}

	protected void goActivity(Class<?> clz, String strValue,
			Serializable serValue, int requestCode) {
		this.goActivity(clz, strValue, null, serValue, null, requestCode);
	}

	protected void goActivity(Class<?> clz, String strValue,
			String[] strValues, Serializable serValue, int requestCode) {
		this.goActivity(clz, strValue, strValues, serValue, null, requestCode);
	}

	protected void goActivity(Class<?> clz, String strValue,
			String[] strValues, Serializable serValue, Parcelable parValue,
			int requestCode) {
		// Each extra goes under a fixed key, "putStrValue", "putStrValues", "putSerValue" or
		// "putParValue", that the getInActivity readers below expect; null values are left out.
		Intent intent = new Intent(this, clz);
		if (strValue != null) {
			intent.putExtra("putStrValue", strValue);
		}
		if (strValues != null) {
			intent.putExtra("putStrValues", strValues);
		}
		if (serValue != null) {
			intent.putExtra("putSerValue", serValue);
		}
		if (parValue != null) {
			intent.putExtra("putParValue", parValue);
		}
		// A request code of 0 selects plain startActivity, so a caller that wants a result must
		// pass a nonzero code.
		if (requestCode == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}


	/**
	 * @Title: getInActivitySerValue
	 * @return Serializable
	 */
	protected Serializable getInActivitySerValue() {
		return getIntent().getSerializableExtra("putSerValue");
	}

	/**
	 * @Title: getInActivityStrValue
	 * @return String
	 */
	protected String getInActivityStrValue() {
		return getIntent().getStringExtra("putStrValue");
	}

	protected String[] getInActivityStrValues() {
		return getIntent().getStringArrayExtra("putStrValues");
	}

	@SuppressWarnings("unchecked")
	protected <T> T getInActivityParValue() {
		// The cast is unchecked here, so a wrong T fails with ClassCastException where the caller
		// assigns the result.
		return (T) getIntent().getParcelableExtra("putParValue");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager and drops the connectivity receiver registered in
		// onCreate.
		AppManager.getAppManager().finishActivity(this);
		unregisterReceiver(connectionChangeReceiver);
	}

}
