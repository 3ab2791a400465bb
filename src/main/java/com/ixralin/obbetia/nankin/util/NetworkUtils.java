/*
 * Static helpers read link state from Android's ConnectivityManager and WifiManager, switch Wi-Fi
 * on, and read the Wi-Fi IP, SSID, BSSID and DHCP data. They derive a subnet broadcast address in
 * two ways: by replacing the last dotted octet with 255, or by masking the DHCP address. A few
 * instance methods turn packed int addresses into dotted strings. Byte helpers add up a checksum
 * over a message's first seven bytes and round lengths up to AES's 16-byte block. The methods that
 * read network state fetch their system service from the given Context on each call, and no state
 * is kept between calls.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class NetworkUtils {

    private static final int LOWCOST_CONNECT_TIMEOUT = 5000;

    private static final int LOWCOST_READ_TIMEOUT = 1000;

    private static final int LOWCOST_READ_COUNTER = 100;

    public static final int PTE_SMART_V1 = 0x00;
    public static final int PTE_SMART_V2 = 0x01;
    public static final int ADT_QUERY = 0x00;
    public static final int ADT_SET = 0x01;
    public static final int ADT_MANUAL_CODE = 0x02;
    public static final int ADT_AUTO_CODE = 0x03;
    public static final int ADT_REMOVE_CODE = 0x04;
    public static final int ADT_ONLINE_QUERY = 0x05;
    public static final int ADT_UART_HEX = 0x06;
    public static final int ADT_UART_ASCII = 0x07;

    private static final int MSG_SYNC_HEAD = 0x4A53534A;
    private static final int MSG_SYNC_TAIL = 0x6A73736A;
    public static final int TCP_MAX_RECEIVE_BUFFER = 80480;
    /**
     * 检测当前是否有可用网络
     */
    public static boolean isNetworkAvailable(Context con) {
        // Stays false when the ConnectivityManager or its network list is null, and becomes true
        // at the first network of any type whose state is CONNECTED.
        boolean bAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networks = cm.getAllNetworkInfo();
            if (networks != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        bAvailable = true;
                        break;
                    }
                }
            }
        }
        return bAvailable;
    }

    /**
     * 无线网络是否已经打开
     */
    public static boolean isWiFiEnabled(Context context) {
        // Goes through the application context for the Wi-Fi service, and reports whether the
        // radio is switched on, not whether it is connected.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    /**
     * 无线网络处于活动状态
     */
    public static boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                // Both checks must pass: the type name must equal exactly "WIFI" and the entry
                // must be connected, so an entry that is only connecting gives false.
                if (info[i].getTypeName().equals("WIFI")
                        && info[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开无线网
     */
    public static void enableWiFi(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The request is made only when Wi-Fi is off and not already in the ENABLING state, so
        // calling this again while Wi-Fi is starting does not send the request again.
        if (!manager.isWifiEnabled() && manager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            manager.setWifiEnabled(true);
        }
    }

    /**
     * 获取广播地址
     */
    public static String getIpAddress(Context context) {

        String ip = Formatter.formatIpAddress(((WifiManager) context
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getIpAddress());

        // Splits the dotted IP into octets; the array is sized by the string's length, which is
        // larger than the number of tokens.
        StringTokenizer stringTokenizer = new StringTokenizer(ip, ".");
        String[] grgrString = new String[ip.length()];
        int i = 0;
        while (stringTokenizer.hasMoreTokens()) {
            grgrString[i] = stringTokenizer.nextToken();
            i++;
        }

        i--;
        String ip3 = grgrString[i];
        // 只替换最后一段
        ip = ip.substring(0, ip.length() - ip3.length()) + "255";

        return ip;
    }

    static public InetAddress getBroadcastAddress(Context context)
            throws IOException {
        WifiManager myWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        // Returns null rather than throwing when no DHCP info is available, so callers must check
        // the result.
        if (myDhcpInfo == null) {
            System.out.println("Could not get broadcast address");
            return null;
        }
        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
                | ~myDhcpInfo.netmask;
        byte[] quads = new byte[4];
        // Byte k takes bits 8k to 8k+7, lowest byte first, which matches DhcpInfo ints that hold
        // the first octet in the low byte.
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * 将int IP值转换成可读字符串
     */
    public String FormatString(int i) {
        String res = "";
        byte[] b = intToByteArray(i);
        for (int j = b.length - 1; j >= 0; j--) {
            res += b[j] & 0xFF;
            if (j > 0) {
                res += ".";
            }
        }
        return res;
    }

    public byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        for (int j = 0; j < result.length; j++) {
            // Big-endian: result[0] holds bits 24-31 and result[3] holds bits 0-7; the unsigned
            // shift and the mask keep each value to one byte.
            result[j] = (byte) (i >>> (3 - j) * 8 & 0xFF);
        }
        return result;
    }

    public String FormatIP(int i) {
        return Formatter.formatIpAddress(i);
    }

    public void wifiTest(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the current DHCP info and formats each of its fields through FormatIP into a
        // labelled string.
        DhcpInfo d = wifi.getDhcpInfo();

        String s_dns1 = "DNS 1: " + FormatIP(d.dns1);
        String s_dns2 = "DNS 2: " + FormatIP(d.dns2);
        String s_gateway = "Default Gateway: " + FormatIP(d.gateway);
        String s_ipAddress = "IP Address: " + FormatIP(d.ipAddress);
        String s_leaseDuration = "Lease Time: " + FormatIP(d.leaseDuration);
        String s_netMask = "Subnet Mask: " + FormatIP(d.netmask);
        String s_serverAddress = "Server IP: " + FormatIP(d.serverAddress);
    }

    /**
     * 获取本机IP地址
     */
    public static String getLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Formats the int address of the current Wi-Fi connection as dotted text; Formatter treats
        // the low byte as the first octet.
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * 获取网络的SSID
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }

    public static String getBSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getBSSID();
    }
    /**
     * 消息校验算法（前7个字节求和）
     */
    public static byte computeSum(byte[] message) {
        // The byte sum wraps modulo 256, so 0x80 + 0x80 gives 0x00. message must hold at least
        // seven bytes, or the loop throws ArrayIndexOutOfBoundsException.
        byte sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += message[i];
        }
        return sum;
    }

    /**
     * AES 16字节对齐后的长度
     */
    public static int java_CalcAesSize (int orgsize) {
        // Rounds up to the next multiple of 16: 0 stays 0, 16 stays 16, and 17 becomes 32.
        return (int)(Math.ceil((double)orgsize/16.0)*16);
    }
}
