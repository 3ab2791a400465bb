/*
 * Collects one result per device for a batch of add operations and calls onAllResults once the
 * number of recorded results equals the number of devices. The device list is copied at
 * construction, so later changes to the caller's list do not affect the count.
 */
package com.obbetia.iot.add;

import com.obbetia.core.DeviceInf;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a result collector which help to notify the result of
 * a series of operations.
 */

public abstract class ScanResultCollector {
    private List<DeviceInf> devices;
    private List<ScanResult> results;
    private boolean complete;
    public ScanResultCollector(List<DeviceInf> devices) {
        this.devices = new ArrayList<DeviceInf>(devices.size());
        this.devices.addAll(devices);
        results = new ArrayList<ScanResult>(devices.size());
        complete = false;
    }

    /**
     * Results for devices outside the list are not stored, but the completion check still runs.
     * With two devices, the second recorded result fires onAllResults, and complete flips to true
     * just before it.
     */
    void recordResult(DeviceInf device, boolean result, int id) {
        if(devices.contains(device)) {
            results.add(new ScanResult(device, result, id));
        }

        if(results.size() == devices.size()) {
            complete = true;
            onAllResults(results);
        }
    }

    public abstract void onAllResults(List<ScanResult> results);

    public List<DeviceInf> getDevices() {
        return devices;
    }

    public boolean isComplete() {
        return complete;
    }
}
