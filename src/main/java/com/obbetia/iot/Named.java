package com.obbetia.iot;

/**
 * Exposes a name through one getter, for code that handles named objects.
 */
public interface Named {
    public String getName();
}
