/*
 * Plain holder for one catalog type: its type key, a display name and the DeviceDescriptor entries
 * listed under it, filled by Gson when LocalDeviceCatalog parses its asset.
 */
package com.obbetia.device.catalog;

import java.util.List;

public class DeviceType {
    private String type;
    private String displayName;
    private List<DeviceDescriptor> devices;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<DeviceDescriptor> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceDescriptor> devices) {
        this.devices = devices;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
