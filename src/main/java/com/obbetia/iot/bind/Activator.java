package com.obbetia.iot.bind;

import com.obbetia.core.DeviceInf;

/**
 * Starts activating a device and reports the outcome through the listener.
 */
public interface Activator {
    boolean activate(DeviceInf device, ActivateListener listener);
}
