/*
 * Callback for topic messages carrying a retain flag, and for server connection changes.
 */
package com.obbetia.transmit;

public interface MQTTServerListener {
    boolean onUserData(String topic, byte[] data, boolean retainFlag);

    void onServerConnChange(boolean isConn);
}
