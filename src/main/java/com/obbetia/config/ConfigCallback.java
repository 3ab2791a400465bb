/*
 * Callback through which a configuration strategy reports a configured device or a failure.
 */
package com.obbetia.config;

import com.obbetia.core.DeviceInf;

public interface ConfigCallback {
    void notifyConfigFinished(DeviceInf info);
    void notifyConfigError();
}
