/*
 * Combines the auth, WAN-flag and transport contracts with accessors for a device's address, key,
 * port, protocol and version.
 */
package com.obbetia.core;

public interface TransmitInfoSkyInf
        extends AuthGetter, IAuthSetter, TransmitInfoInf, WanGetter {
    String getIP();

    String getKey();

    int getPort();

    int getProtocol();

    Integer getVersion();
}
