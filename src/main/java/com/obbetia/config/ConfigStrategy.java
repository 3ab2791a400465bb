package com.obbetia.config;

/**
 * ConfigManager passes ip as WifiInfo.getIpAddress() of the current connection.
 */
public interface ConfigStrategy {

    /**
     * start config
     *
     * @param ssid     WiFi ssid
     * @param password WiFi password
     * @param ip       Ip from wifi
     */
    void start(String ssid, String password, int ip);

    /**
     * stop config
     */
    void stop();

    /**
     * @return if strategy is running.
     */
    boolean isRunning();

}
