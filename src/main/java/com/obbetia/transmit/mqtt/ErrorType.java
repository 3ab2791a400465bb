/*
 * Kinds of connection failure passed to callbacks, with lookup by exact constant name and a copy
 * of all constants.
 */
package com.obbetia.transmit.mqtt;

public enum ErrorType{
    NetworkError,
    ConnectToServerFail,
    SubscribeFail,
    DeviceOffline,
    DeviceNeverOnline,
    Unkown, ByUser;

    /**
     * Enum.valueOf needs the exact constant name, such as "SubscribeFail"; an unknown name throws
     * IllegalArgumentException.
     */
    public static ErrorType fromName(String value) {
        return Enum.valueOf(ErrorType.class, value);
    }

    public static ErrorType[] allValues() {
        // The clone hands callers their own array.
        return ErrorType.values().clone();
    }
}
