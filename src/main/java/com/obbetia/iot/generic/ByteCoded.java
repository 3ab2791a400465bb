/*
 * Contract for types that expose a single identifying byte code.
 */
package com.obbetia.iot.generic;

public interface ByteCoded {
    public byte getCode();
}
