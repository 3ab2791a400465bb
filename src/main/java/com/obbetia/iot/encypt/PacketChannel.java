/*
 * Byte channel that takes a context with each send and a BufferConsumer at init.
 */
package com.obbetia.iot.encypt;

import com.obbetia.transmit.BufferConsumer;

public interface PacketChannel<T> {
    void send(byte[] buffer, int len, T context);

    void send(byte[] buffer, T context);

    void init(BufferConsumer consumer);
}
