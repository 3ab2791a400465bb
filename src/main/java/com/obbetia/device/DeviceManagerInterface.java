/*
 * Combines the catalog and device-container contracts, adding list refresh, last-update times and
 * lookup of one device by its id.
 */
package com.obbetia.device;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

@Keep
public interface DeviceManagerInterface extends DeviceCatalogInf, DeviceContainerInterface {


    /**
     * 刷新状态
     */
    @Keep
    void refreshList();

    /**
     * 更新状态的时间
     */
    @Keep
    long getUpdateTime();


    @Keep
    long getUserDevicesListUpdateTime();

    /**
     * 根据id获得特定设备
     */
    @Keep
    DeviceInf getDeviceByID(String id);
}
