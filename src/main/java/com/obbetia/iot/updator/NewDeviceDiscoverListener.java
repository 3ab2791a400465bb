/*
 * Told about newly found devices, and also about existing ones when it is registered.
 */
package com.obbetia.iot.updator;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

@Keep
public interface NewDeviceDiscoverListener {


    @Keep
    void onNewDeviceDiscover(DeviceInf device);
}
