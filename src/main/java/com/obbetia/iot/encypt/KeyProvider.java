/*
 * Supplies the key string that EncyptParse hands to SkyEncypt.
 */
package com.obbetia.iot.encypt;

public interface KeyProvider {
    String getKey();
}
