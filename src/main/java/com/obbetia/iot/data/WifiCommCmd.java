/*
 * Lists the Wi-Fi command sub-commands, each mapped to the single byte ID that getByteID returns
 * for frame encoding.
 */
package com.obbetia.iot.data;

import com.obbetia.iot.setup.ByteIdProvider;

public enum  WifiCommCmd implements ByteIdProvider {
    BASIC_INFO((byte) 1),
    OTA((byte) 2),
    WIFI_SSID((byte) 3),
    QUERY_NAME((byte) 4),
    WIFI_RESET((byte) 5),
    UPDATE_NAME((byte) 6);

    byte mID;
    WifiCommCmd(byte id) {
        mID = id;
    }

    @Override
    public byte getByteID() {
        return mID;
    }
}
