/*
 * Callback through which a discovery channel hands each found or changed device upward.
 */
package com.obbetia.discover;

import com.obbetia.core.DeviceInf;

public interface DeviceFoundListener {
    public void onDeviceFound(final DeviceInf newSearchDevice);
}
