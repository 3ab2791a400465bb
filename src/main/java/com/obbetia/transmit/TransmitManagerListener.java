/*
 * Callbacks for a device's received packets, online changes, deletion and renaming, all kept
 * through code shrinking.
 */
package com.obbetia.transmit;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

@Keep
public interface TransmitManagerListener {
    @Keep
    void onReceiveData(DeviceInf deviceInf, byte[] packetData);

    @Keep
    void onDeviceOnlineChange(DeviceInf deviceInf, boolean isOnline);

    @Keep
    void onDeviceDelete(DeviceInf deviceInf);

    @Keep
    void onNameChange(DeviceInf deviceInf);
}
