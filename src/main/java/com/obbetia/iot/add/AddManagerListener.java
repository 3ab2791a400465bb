package com.obbetia.iot.add;

import android.support.annotation.Keep;

import com.obbetia.core.AddListType;
import com.obbetia.core.DeviceInf;

import java.util.List;

/**
 * 接管配网管理器
 *
 */

@Keep
public interface AddManagerListener {
    /**
     * 发现新的扫描码时调用
     *
     * @param isOnline 是否是联网成功的设备
     * @param code     16进制的code
     * @param desc     描述
     */
    @Keep
    void onScanCode(boolean isOnline, int code, String desc);

    /**
     * 当前列表改变后回调
     *
     * @param type  那类列表被改变
     * @param infos 返回列表对象
     */
    @Keep
    void onListChange(AddListType type, List<DeviceInf> infos);

    /**
     * 判断是否需要自动将UDP广播配网，局域网中需要至少有一台这样的设备否则联网失败
     *
     * @return 返回true则不进行发现操作，否则将进行局域网发现
     */
    @Keep
    boolean isNeedAutoConfig();

    /**
     * 配网过程中需要设备提供WiFi连接密码
     *
     * @param SSID 连接的wifi名称
     */
    @Keep
    void acquirePassword(String SSID);

}
