package com.obbetia.wificonnecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SSIDs of the Wi-Fi networks in reach, from the phone's last Wi-Fi scan.
 */
public class WifiScanner {
    public interface SsidListListener {
        void onSsidListUpdate(List<String> ssidList);
    }

    private final WifiManager wifiManager;
    private final SsidListListener listener;

    public WifiScanner(Context context, SsidListListener listener) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listener = listener;
    }

    /**
     * The distinct, non-empty SSIDs of the last scan, also handed to the listener. With
     * forceRefresh, a new scan is asked for first.
     */
    public List<String> getSsidList(boolean forceRefresh) {
        List<String> ssids = new ArrayList<>();
        if (wifiManager == null) {
            return ssids;
        }
        if (forceRefresh) {
            wifiManager.startScan();
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && !result.SSID.isEmpty() && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        if (listener != null) {
            listener.onSsidListUpdate(ssids);
        }
        return ssids;
    }
}
