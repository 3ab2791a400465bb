/*
 * Android front end for sending Wi-Fi credentials. It keeps its own configuring flag and the raw
 * ssid and password, checks AndroidUtils.isNonMobileAndOK before each start, and hands encoding
 * and sending to a SkyConfigImp. A WifiScanner created in the constructor feeds scanned SSID lists
 * to the ConfigListener. Repeated starts return false until stopConfig or a failure clears the
 * flag.
 */
package com.obbetia.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.wificonnecter.WifiConnector;
import com.obbetia.wificonnecter.WifiScanner;

import java.util.List;

public class SkyConfigAndroid implements SsidListProvider {
	
	private final WifiScanner wifiScanner;
	private WifiConnector wifiConnector;
	private ConfigListener callback;
	private SkyConfigImp configController;
	
	/**
	 * Set by a successful start request. It is cleared by stopConfig, by sendConfig's stop branch,
	 * by a connect failure, or by an exception from SkyConfigImp.
	 */
	private boolean configuring = false;
	private String ssid;
	private String password;
	
	private Context context;
	
	public SkyConfigAndroid(Context context, ConfigListener callback) {
		Logger.i("SkyConfigAndroidImp create");
		this.context = context;
		this.callback = callback;
		wifiConnector = new WifiConnector(context);
		configController = new SkyConfigImp(context);
		// ssidListener is a field initializer, so it is already assigned when the constructor body
		// passes it here. The forced scan that follows delivers its first list through that
		// listener.
		wifiScanner = new WifiScanner(context, ssidListener);
		wifiScanner.getSsidList(true);
	}

	@Override
	public boolean startConfig(String ssid, String password) throws Exception {
		if(configuring) {
			return false;
		}
		if(!AndroidUtils.isNonMobileAndOK(context)) {
			Logger.i("SkyConfigAndroidImp startConfig network not ok");
			return false;
		}
		Logger.i("SkyConfigAndroidImp startConfig");
		configuring = true;
		
		// The stored values are reused later by sendConfig and by the restart in onConnectSuccess.
		setConfigData(ssid, password);
		
		try {
			Logger.i("skyConfigImp startConfig");
			configController.startConfig(this.ssid,this.password);
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the flag before rethrowing, so a later start is not rejected as already
			// running.
			configuring = false;
			throw e;
		}
		return true;
	}
	
	@Override
	public boolean stopConfig() {
		if(!configuring) {
			return false;
		}
		configuring = false;
		return configController.stopConfig();
	}

	@Override
	public boolean isRunning() {
		return configuring;
	}

	private WifiScanner.SsidListListener ssidListener = new WifiScanner.SsidListListener() {
		
		@Override
		public void onSsidListUpdate(List<String> ssidList) {
			if(callback != null) callback.onSsidListUpdate(ssidList);
		}
	};
	
	private WifiConnector.ConnectListener connectListener = new WifiConnector.ConnectListener() {
		
		@Override
		public void onNetStatusChanged(String netStatus) {
			
		}
		
		@Override
		public void onWifiStateChanged(boolean isWifiOpen) {
			
		}
		
		@Override
		public void onConnectSuccess(WifiInfo wifiInfo, String ssid) {
			if(callback != null) callback.onConnectSuccess();
			Logger.i("SkyConfigAndroidImp connect success");
			// Restarts sending with the stored credentials only while a configuration is still in
			// progress; any exception is only printed.
			if(!SkyConfigAndroid.this.isRunning()) return;
			try {
				Logger.i("skyConfigImp startConfig");
				configController.startConfig(SkyConfigAndroid.this.ssid,SkyConfigAndroid.this.password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onConnectFailure() {
			configuring = false;
			if(callback != null) callback.onConnectFailure();
		}
	};

	@Override
	public boolean sendConfig() {
		// Without stored credentials it stops everything and throws instead of toggling. Otherwise
		// a running configuration is stopped and false is returned, while an idle one is started
		// and true is returned unless the network check fails or SkyConfigImp.startConfig throws.
		if(!hasConfigData()) {
			configuring = false;
			configController.stopConfig();
			throw new RuntimeException("should call setconfigData first");
		}
		//not send for stop
		if(configuring) {
			configuring = false;
			configController.stopConfig();
			return false;
		}
		if(!AndroidUtils.isNonMobileAndOK(context)) {
			Logger.i("SkyConfigAndroidImp startConfig network not ok");
			return false;
		}
		configuring = true;
		try {
			Logger.i("skyConfigImp startConfig");
			configController.startConfig(ssid,password);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			configuring = false;
		}
		return false;
	}

	@Override
	public boolean hasConfigData() {
		return ssid != null && password != null;
	}

	@Override
	public void setConfigData(String ssid, String password) throws Exception {
		this.ssid = ssid;
		this.password = password;
	}

	@Override
	public List<String> listSsids(boolean forceRefresh) {
		return wifiScanner.getSsidList(forceRefresh);
	}

}
