/*
 * Callbacks through which the device manager reports list changes, device name changes and the
 * results of store operations.
 */
package com.obbetia.device;

import com.obbetia.core.DeviceInf;
import com.obbetia.persistence.POperateType;

import java.util.List;

public interface DeviceManagerListener {
    void deviceListChanged(List<DeviceInf> deviceList);

    void deviceNameChanged(DeviceInf device);


    void onOperateResult(POperateType operateType, DeviceInf device, boolean async, int result);
}
