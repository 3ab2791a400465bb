package com.obbetia.iot.bind;

import com.obbetia.core.DeviceInf;

/**
 * Receives a bind or unbind outcome, with a success flag and error code.
 */
public interface BindCallback {
    void onBindResult(DeviceInf device, boolean isBind, boolean isSuccess, int errCode);
}
