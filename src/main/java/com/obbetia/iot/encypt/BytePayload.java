/*
 * Wraps a byte array as a Payload, keeping the array it was given.
 */
package com.obbetia.iot.encypt;

public class BytePayload implements Payload {
   byte[] bytes;

    public BytePayload(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
