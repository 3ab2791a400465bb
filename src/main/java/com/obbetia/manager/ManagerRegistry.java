/*
 * getDeviceManager returns null, and registerCallback keeps nothing from its argument.
 */
package com.obbetia.manager;

import com.obbetia.device.DeviceManagerInterface;

public class ManagerRegistry {
    public static DeviceManagerInterface getDeviceManager() {
        return null;
    }

    public static void registerCallback(DiscoverManagerCallback discoverManagerCallback) {

    }
}
