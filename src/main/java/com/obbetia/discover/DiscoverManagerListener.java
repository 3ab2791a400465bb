/*
 * Receives the updated discovery list whenever it changes, in addition to the new-device callback
 * it inherits.
 */
package com.obbetia.discover;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;
import com.obbetia.iot.updator.NewDeviceDiscoverListener;

import java.util.ArrayList;

@Keep
public interface DiscoverManagerListener extends NewDeviceDiscoverListener {

    /**
     * 通知发现列表有变化
     */

    @Keep
    void onDiscoverListChange(ArrayList<DeviceInf> discoveryList);
}
