/*
 * Contract for each discovery channel: run a search, optionally clearing first, and manage
 * found-device listeners.
 */
package com.obbetia.discover;

public interface DiscoverChannel {
    void search2(boolean clean);
    void addDeviceListener(DeviceFoundListener listener);
    void removeDeviceListener(DeviceFoundListener listener);
}
