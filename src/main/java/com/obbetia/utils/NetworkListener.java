package com.obbetia.utils;

/**
 * Told by AndroidUtils when the network comes or goes.
 */
public interface NetworkListener {
    /**
     * @param isOK    whether a network is connected
     * @param netType ConnectivityManager's type of the active network
     */
    void onNetwork(boolean isOK, int netType);
}
