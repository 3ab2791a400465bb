package com.obbetia.discover.sky;

import com.obbetia.core.DeviceInf;

/**
 * Follows devices that come up from a smart-config round.
 */
public interface ConfigDeviceListener {
    void onDeviceConfigured(DeviceInf device);

    /**
     * @return false when the device has not finished its configuration for this listener, so
     * that SkyDiscover asks the cloud for its bind status again
     */
    boolean checkDevice(DeviceInf device);
}
