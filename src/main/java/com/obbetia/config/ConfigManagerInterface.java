package com.obbetia.config;

import android.support.annotation.Keep;

import com.obbetia.core.ConfigType;
import com.obbetia.core.ListenerManagerInf;

/**
 * 配置设备接口
 */
@Keep
public interface ConfigManagerInterface extends ListenerManagerInf<ConfigManagerListener> {
    /**
     * ConfigManager supports only ConfigType.SkyConfig here and only logs other types.
     */
    @Keep
    void startConfig(final String ssid, final String password, final ConfigType type);

    /**
     * 开始配置设备
     *
     * @param ssid        网络ssid
     * @param password    网络密码
     * @param deviceType  设备类型,根据TARGET_TYPE枚举类来获取
     * @param deviceBrand 设备品牌(目标型号),根据TARGET_NAME枚举类来获取
     */
    @Keep
    void startConfig(final String ssid, final String password, final String deviceType, final String deviceBrand);

    /**
     * Stops any running configuration; calling it with none running does nothing.
     */
    @Keep
    void stopConfig();

    /**
     * 是否正在配置
     */
    @Keep
    boolean isConfig();

}
