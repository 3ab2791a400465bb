/*
 * Callbacks from DeviceDirector, fired after incoming data has been applied to a device's state
 * and on online changes.
 */
package com.obbetia.iot.director;

import com.obbetia.core.DeviceInf;
import com.obbetia.iot.state.DeviceState;

public interface DeviceDirectorListener {
    void onReceiveData(DeviceInf device, DeviceState state);

    void onDeviceOnlineChange(DeviceInf device, boolean online);
}
