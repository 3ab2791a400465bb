/*
 * Changeable device list that UpdatorManager updates, reads, refreshes and replays to new-device
 * listeners.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceInf;

import java.util.List;

public interface DeviceListManager {

    void updateDevice(DeviceInf deviceInf, boolean saveFlag);

    List<DeviceInf> getDevices();


    void refresh();
}
