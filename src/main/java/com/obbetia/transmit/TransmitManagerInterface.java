/*
 * Public API: send bytes to a device, add or remove listeners for a device or globally, and query
 * state by UID.
 */
package com.obbetia.transmit;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

@Keep
public interface TransmitManagerInterface {
    @Keep
    boolean sendData(DeviceInf deviceInf, byte[] data);

    @Keep
    boolean addListener(DeviceInf deviceInf, TransmitManagerListener listener);

    @Keep
    boolean removeListener(DeviceInf deviceInf, TransmitManagerListener listener);

    @Keep
    boolean isConnected(String deviceUID);

    @Keep
    Boolean isOnline(String deviceUID);
}
