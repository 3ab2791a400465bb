package com.obbetia.iot.bind;

import com.obbetia.core.DeviceInf;

/**
 * Callback telling whether activating a given device succeeded or failed.
 */
public interface ActivateListener {
    void onActivated(DeviceInf device);

    void onActivateFailed(DeviceInf device);
}
