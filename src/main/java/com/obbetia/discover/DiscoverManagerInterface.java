/*
 * Public discovery API: trigger a search, read the current found-device list, and add or remove
 * DiscoverManagerListener objects.
 */
package com.obbetia.discover;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;

import java.util.List;

@Keep
public interface DiscoverManagerInterface extends ListenerManagerInf<DiscoverManagerListener> {
    /**
     * 手动触发搜索，距上次清空不足10秒时不会清空已发现的设备
     */
    @Keep
     void search();

    /**
     * 获取当前搜索到的设备列表
     */
    @Keep
    List<DeviceInf> getSearchDeviceList();
}
