/*
 * Lets an implementing type report a one-byte identifier through getByteID.
 */
package com.obbetia.iot.setup;

public interface ByteIdProvider
{
    public byte getByteID();
}
