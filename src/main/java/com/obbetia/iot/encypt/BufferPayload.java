/*
 * Holds a ByteBuffer as a Payload; setBuffer returns this so calls can be chained.
 */
package com.obbetia.iot.encypt;

import java.nio.ByteBuffer;

public class BufferPayload implements Payload {
    ByteBuffer buffer;

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public BufferPayload setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        return this;
    }
}
