/*
 * Called by UpdatorManager for each device given to dispatchDeviceEvent.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceInf;

public interface DeviceEventListener {
    void onDeviceEvent(DeviceInf deviceInf);
}
