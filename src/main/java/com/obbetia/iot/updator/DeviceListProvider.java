/*
 * Device source that UpdatorManager exposes through getProvidedDevices and asks to reload.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceInf;

import java.util.List;


public interface DeviceListProvider {
    List<DeviceInf> getDevices();

    void reload();
}
