package com.obbetia.discover.sky;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.obbetia.utils.Logger;

/**
 * UDP discovery channel that sends its probes to the broadcast address of the Wi-Fi network the
 * phone is on, or to the limited broadcast address when that network is unknown.
 */
public class BroadcastDemo extends ScanDemo {
    private final Context context;

    public BroadcastDemo(Context context) {
        this.context = context;
    }

    @Override
    protected String targetHost() {
        DhcpInfo dhcp = null;
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            dhcp = wifi == null ? null : wifi.getDhcpInfo();
        }
        if (dhcp == null || dhcp.ipAddress == 0 || dhcp.netmask == 0) {
            return "255.255.255.255";
        }
        // DhcpInfo holds addresses little-endian: the lowest byte is the first octet.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return (broadcast & 0xff) + "." + (broadcast >> 8 & 0xff) + "." + (broadcast >> 16 & 0xff) + "." + (broadcast >>> 24);
    }

    /** Probes once without a context and prints the replies that arrive within three seconds. */
    public static void main(String[] args) {
        Logger.setLogType(0);
        BroadcastDemo channel = new BroadcastDemo(null);
        probe(channel, channel);
    }
}
