package com.obbetia.wificonnecter;

import android.content.Context;
import android.net.wifi.WifiInfo;

/**
 * Wi-Fi connection helper of smart-config; ConnectListener is how it reports a connection.
 */
public class WifiConnector {
    public interface ConnectListener {
        void onNetStatusChanged(String netStatus);

        void onWifiStateChanged(boolean isWifiOpen);

        void onConnectSuccess(WifiInfo wifiInfo, String ssid);

        void onConnectFailure();
    }

    public WifiConnector(Context context) {
    }
}
