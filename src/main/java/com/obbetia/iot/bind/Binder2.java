package com.obbetia.iot.bind;

import com.obbetia.core.DeviceInf;

/**
 * Binds or unbinds a device and reports the outcome through a BindCallback.
 */
public interface Binder2 {
    boolean bind(DeviceInf device, BindCallback callback);

    boolean unbind(DeviceInf device, BindCallback callback);
}
