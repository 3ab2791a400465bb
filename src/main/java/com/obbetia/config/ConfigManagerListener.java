/*
 * Receives configuration results: the configured device's info on success, or an error notice.
 */
package com.obbetia.config;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

/**
 * 智能配置监听器
 */
@Keep
public interface ConfigManagerListener {

    @Keep
    void onConfigFinished(DeviceInf deviceInf);

    @Keep
    void onConfigError();
}
