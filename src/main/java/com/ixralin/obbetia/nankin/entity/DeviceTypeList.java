package com.ixralin.obbetia.nankin.entity;

import java.util.List;

/**
 * Reply of getModelTypeByDeviceId.json: the model types of one kind of appliance.
 */
public class DeviceTypeList {
    List<DeviceType> data;

    public List<DeviceType> getData() {
        return data;
    }

    public static class DeviceType {
        String id;

        public String getId() {
            return id;
        }
    }
}
