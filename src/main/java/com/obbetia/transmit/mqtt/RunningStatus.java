/*
 * Connection lifecycle states, with lookup by exact name and a copy of all constants.
 */
package com.obbetia.transmit.mqtt;

public enum  RunningStatus {
    TO_CONNECT, CONNECTTED, TO_DISCONNECT, DISCONNECTTED, TO_RECONNECT;

    /**
     * An unknown name throws IllegalArgumentException.
     */
    public static RunningStatus fromName(String value) {
        return Enum.valueOf(RunningStatus.class, value);
    }

    public static RunningStatus[] allValues() {
        return RunningStatus.values().clone();
    }
}
