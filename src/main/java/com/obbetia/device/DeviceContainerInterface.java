/*
 * Contract for a container of devices that can be listed, added to and deleted from, where add and
 * delete report whether anything changed, and whose listeners are DeviceManagerListener instances
 * managed through the inherited ListenerManagerInf methods.
 */
package com.obbetia.device;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;

import java.util.List;

@Keep
public interface DeviceContainerInterface extends ListenerManagerInf<DeviceManagerListener> {
    /**
     * 获取当前添加的设备列表，包括本地设备列表、在线设备列表
     */
    @Keep
    List<DeviceInf> getDeviceList();

    /**
     * 添加设备
     *
     * @return 如果添加了返回true，否则返回false
     */
    @Keep
    boolean addDevice(DeviceInf device);

    /**
     * 删除设备
     *
     * @return 如果删除了返回true，否则返回false
     */
    @Keep
    boolean deleteDevice(DeviceInf device);

    /**
     * 获取用户赋予的设备列表
     */
    @Keep
    List<DeviceInf> getUserDevicesList();

}
