/*
 * Callback that receives a byte buffer along with a caller-chosen context object.
 */
package com.obbetia.transmit;

import java.nio.ByteBuffer;

public interface BufferConsumer<T> {
    void accept(T context, ByteBuffer data);
}
