/*
 * Called with device info changes; UpdatorManager also uses one as its internal dispatcher.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceInf;

public interface DeviceInfListener {
    void onDeviceInfChanged(DeviceInf deviceInf);
}
