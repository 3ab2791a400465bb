/*
 * Holds the outcome of one add attempt: the device, whether it succeeded, and the index that
 * ScanResultCollector.recordResult receives as its id.
 */
package com.obbetia.iot.add;

import com.obbetia.core.DeviceInf;

/**
 * 扫描添加的结果
 *
 */

public class ScanResult {
    public ScanResult(DeviceInf device, boolean success, int index) {
        this.device = device;
        this.success = success;
        this.index = index;
    }
    DeviceInf device;
    boolean success;
    int index;

    public DeviceInf getDevice() {
        return device;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSuccess() {
        return success;
    }
}
