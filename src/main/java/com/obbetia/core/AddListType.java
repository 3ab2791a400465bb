package com.obbetia.core;

/**
 * The lists of the add-device flow.
 */
public enum AddListType
{
    /** Devices found on the LAN that can be added: not in the device list and not ignored. */
    AVAILABLE,
    /** Devices found on the LAN that are in the phone's device list (DeviceInf.isAdded). */
    ADDED
}
