/*
 * Runs one Wi-Fi device configuration at a time and passes its outcome to registered listeners.
 * startConfig stops and drops any current strategy, picks a new one, reads the phone's Wi-Fi IP
 * address and passes it, with the SSID and password, to the strategy's start. The strategy reports
 * back through the inner ConfigEventRelay, which forwards each result to a copy of the listener
 * set; an error also ends the configuration through stopConfig. The strategy field is the state
 * shared by the start, stop and query calls.
 */
package com.obbetia.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obbetia.core.ConfigType;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.smartconfig.SkyConfigurator;
import com.obbetia.utils.Logger;

import java.util.HashSet;

/**
 * 配置设备管理器
 */

public class ConfigManager implements ConfigManagerInterface {

    private static ConfigManager instance;

    /**
     * Set semantics: adding the same listener twice keeps one entry and returns false.
     */
    private HashSet<ConfigManagerListener> listeners = new HashSet<ConfigManagerListener>();

    private ConfigManager(Context context) {
        this.context = context;
    }

    private Context context;
    /**
     * Null before any start, after stopConfig, or when startConfig chose no strategy.
     */
    private ConfigStrategy strategy;
    private ConfigCallback callback = new ConfigEventRelay();

    @Override
    public boolean addListener(ConfigManagerListener obj) {
        return addListenerItem(obj);
    }

    @Override
    public boolean removeListener(ConfigManagerListener obj) {
        return removeListenerItem(obj);
    }

    /**
     * Lazily creates the instance; once it exists, the context of a later call is ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public synchronized boolean removeListenerItem(ConfigManagerListener obj) {
        return listeners.remove(obj);
    }

    public synchronized boolean addListenerItem(ConfigManagerListener obj) {
        return listeners.add(obj);
    }

    /**
     * Copies the set under the lock so that notifications can loop over it without holding the
     * lock.
     */
    private synchronized HashSet<ConfigManagerListener> snapshotListeners() {
        return new HashSet<ConfigManagerListener>(listeners);
    }

    @Override
    public void startConfig(final String ssid, final String password, String deviceType, String deviceBrand) {
        // The earlier strategy is stopped first, so a new start never leaves the previous one
        // running.
        if (strategy != null) {
            if (strategy.isRunning()) strategy.stop();
            strategy = null;
        }

        // Both strings must be non-null, since equals is called on them. The brand is checked only
        // for lights, and one light brand sets no strategy, so the method returns after only
        // stopping the old one.
        if (deviceType.equals(TARGET_TYPE.LIGHT.getName())) {
            if (deviceBrand.equals(TARGET_NAME.LIGHT_XIAOMING.getName())) {
                Logger.i("使用EasyLink进行配置");
            } else {
                strategy = new SkyConfigurator(context, callback);
                Logger.i("使用Skyconfig进行配置");
            }
        } else {
            strategy = new SkyConfigurator(context, callback);
            Logger.i("使用SkyConfig进行配置");
        }

        if (strategy == null) {
            return;
        }

        Logger.i("before get ip");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        Logger.i("get ip");

        strategy.start(ssid, password, ipAddress);
    }

    @Override
    public void startConfig(final String ssid, final String password, ConfigType configType) {
        Logger.i("startConfig " + configType);
        if (strategy != null) {
            if (strategy.isRunning()) strategy.stop();
            strategy = null;
        }

        // Only SkyConfig is supported; any other type is logged and leaves no strategy, because
        // the old one was already dropped above.
        if (configType == ConfigType.SkyConfig) {
            Logger.i("before get ip");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            Logger.i("get ip " + ipAddress);
            strategy = new SkyConfigurator(context, callback);

            Logger.i("before startConfig");
            strategy.start(ssid, password, ipAddress);
            Logger.i("startConfig");
        } else {
            Logger.e("startConfig can't support " + configType);
        }
    }

    @Override
    public void stopConfig() {
        if (strategy == null) {
            return;
        }

        if (strategy.isRunning()) {
            strategy.stop();
        }
        strategy = null;
    }

    @Override
    public boolean isConfig() {
        if (strategy == null) {
            return false;
        }
        return strategy.isRunning();
    }

    class ConfigEventRelay implements ConfigCallback {

        @Override
        public void notifyConfigFinished(DeviceInf info) {
            Logger.i("配置设备完成 --> " + info.getDeviceUID());
            // Iterates over a snapshot, so listeners may add or remove themselves here.
            for (ConfigManagerListener listener : snapshotListeners()) {
                listener.onConfigFinished(info);
            }
        }

        @Override
        public void notifyConfigError() {
            for (ConfigManagerListener listener : snapshotListeners()) {
                listener.onConfigError();
            }
            // Listeners hear the error before the strategy is stopped and cleared, so the strategy
            // field is still set during onConfigError.
            stopConfig();
        }

    }

}
