/*
 * Configuration strategy that starts credential sending through a shared SkyConfigAndroid. It
 * listens on the SkyDiscover singleton for devices reporting that they are configured, and passes
 * each new device once per round to the ConfigCallback. start registers the discovery listener and
 * stop removes it, both guarded by the configuring flag.
 */
package com.obbetia.smartconfig;

import android.content.Context;

import com.obbetia.config.ConfigCallback;
import com.obbetia.config.ConfigStrategy;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceUtils;
import com.obbetia.discover.sky.ConfigDeviceListener;
import com.obbetia.discover.sky.SkyDiscover;
import com.obbetia.utils.Logger;

import java.util.HashSet;
import java.util.List;

public class SkyConfigurator implements ConfigStrategy {
	
	private ConfigCallback listener;
	SkyDiscover discover;
	
	private boolean configuring = false;
	// UIDs of the devices reported configured in this round: each discovery reply brings a new
	// device object, so the set holds the UIDs (the objects hash by identity).
	private HashSet<String> addedDevices = new HashSet<String>();
	private SkyDiscoverListener discoverListener = new SkyDiscoverListener();
	
	/**
	 * Static and created only by the first instance, so later instances share it, and its
	 * connect-failure callback reaches the first instance's ConfigCallback.
	 */
	private static SkyConfigAndroid androidConfig;

	public SkyConfigurator(Context context,ConfigCallback listener) {
		this.listener = listener;
		
		discover = SkyDiscover.getInstance(context);
		
		if(androidConfig != null) return;
		
		androidConfig = new SkyConfigAndroid(context, new ConfigListener() {

			@Override
			public void onConnectSuccess() {
				Logger.i("onConnectWifiSuccessStartConfig");
			}

			@Override
			public void onConnectFailure() {
				listener.notifyConfigError();
				Logger.i("onConnectWifiFailureStopConfig");
			}

			@Override
			public void onSsidListUpdate(List<String> list) {
				Logger.i("onSsidListUpdate: ");
			}
			
		});
	}

	@Override
	public void start(String wifiSsid,String wifiPwd,int timeout) {
		if(configuring) return;
		
		addedDevices.clear();
		configuring = true;
		
		try {
			discover.addConfigListener(discoverListener);
			androidConfig.startConfig(wifiSsid, wifiPwd);
			Logger.i("skyConfig.startConfig");
		} catch (Exception e) {
			e.printStackTrace();
			// configuring is already true at this point, so stop() runs and undoes the listener
			// registration.
			stop();
		}
		
	}

	@Override
	public void stop() {
		if(!configuring) return;
		
		configuring = false;
		androidConfig.stopConfig();
		discover.removeConfigListener(discoverListener);
	}
	
	
	private class SkyDiscoverListener implements ConfigDeviceListener {

		@Override
		public void onDeviceConfigured(DeviceInf device) {
			// add returns true only for a UID not yet reported since start, so duplicate replies
			// neither re-mark the device nor notify again; checkDevice reports the same
			// membership.
			if(addedDevices.add(device.getDeviceUID())) {
				DeviceUtils.updateIsAdded(device);
				listener.notifyConfigFinished(device);
			}
			Logger.i("skyConfig.onConfigedDevice");
		}
		
		@Override
		public boolean checkDevice(DeviceInf devInf) {
			return addedDevices.contains(devInf.getDeviceUID());
		}
		
	}

	@Override
	public boolean isRunning() {
		return configuring;
	}



}
