/*
 * Gets and sets a single running flag.
 */
package com.obbetia.transmit.mqtt;

public interface MqttRunState {
    void setRunning(boolean running);
    boolean isRunning();
}
