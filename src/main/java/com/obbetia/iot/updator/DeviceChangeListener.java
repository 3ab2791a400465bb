/*
 * Called by UpdatorManager for each non-null device given to notifyDeviceChanged.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceInf;

public interface DeviceChangeListener {
    void onDeviceChanged(DeviceInf deviceInf);
}
