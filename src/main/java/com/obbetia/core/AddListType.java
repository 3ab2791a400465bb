package com.obbetia.core;

/**
 * The lists of the add-device flow.
 */
public enum AddListType
{
    /** Devices found on the LAN that can be added. */
    AVAILABLE,
    /** Devices added by the flow. */
    ADDED
}
