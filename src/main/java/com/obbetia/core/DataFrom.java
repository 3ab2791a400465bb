/*
 * Names where a device record came from; DeviceBase treats DB and Online records as already added.
 */
package com.obbetia.core;

public enum DataFrom
{
    User,
    Discovery,
    Online,
    DB,
    Transmit
}
