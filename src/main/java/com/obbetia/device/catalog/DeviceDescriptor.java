/*
 * Plain holder for one catalog entry's name and description, filled by Gson from the catalog JSON
 * in LocalDeviceCatalog.
 */
package com.obbetia.device.catalog;

public class DeviceDescriptor {

    String name;
    String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
