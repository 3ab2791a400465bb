/*
 * Defines the read view of a device: its identity, its enable and added flags, where it came from
 * and its store-from value. It adds compare for a field-by-field check and extends IUpdator.
 */
package com.obbetia.core;

public interface DeviceInf extends IUpdator
{
    String getDeviceUID();

    String getDeviceType();

    String getDeviceName();

    String getDeviceModel();

    boolean isEnable();

    DataFrom getFrom();

    boolean isAdded();

    Integer getStoreFrom();

    boolean compare(Object device);

}
