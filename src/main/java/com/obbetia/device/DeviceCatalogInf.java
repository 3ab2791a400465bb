package com.obbetia.device;

import android.support.annotation.Keep;

import java.util.List;

/**
 * <p>
 * 设备百科客户端交互接口
 */
@Keep
public interface DeviceCatalogInf {
    /**
     * 获取所有支持的设备类型
     */
    @Keep
    List<String> getAllDeviceType();

    /**
     * 获取该类型的所有设备名
     */
    @Keep
    List<String> getAllDeviceNameWithType(String type);

    /**
     * 给客户端返回设备介入的描述
     */
    @Keep
    int addDeviceIntroduce(String type, String name);

}
