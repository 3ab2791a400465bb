package com.obbetia.core;

/**
 * How ConfigManager hands Wi-Fi credentials to a device.
 */
public enum ConfigType
{
    /** UDP multicast smart-config (SkyConfigurator). */
    SkyConfig
}
