/*
 * Byte cipher contract with whole-array and offset-plus-length forms of encode and decode.
 */
package com.obbetia.iot.encypt;

public interface SkyCipher {
    byte[] encode(byte[] data);

    byte[] encode(byte[] data, int offset, int length);

    byte[] decode(byte[] data);

    byte[] decode(byte[] data, int offset, int length);
}
