package com.ixralin.obbetia.nankin.entity;

import java.util.List;

/**
 * Reply of device/list.json: the kinds of appliance (washer, fridge...) with their ids.
 */
public class DeviceList {
    List<Device> data;

    public List<Device> getData() {
        return data;
    }

    public static class Device {
        String id;
        String device_name;

        public String getId() {
            return id;
        }

        public String getDevice_name() {
            return device_name;
        }
    }
}
