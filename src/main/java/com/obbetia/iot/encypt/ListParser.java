/*
 * Parses a buffer into a list of results, given a context and an ack flag.
 */
package com.obbetia.iot.encypt;

import java.nio.ByteBuffer;
import java.util.List;

public interface ListParser<T,E> {
    List<T> parse(ByteBuffer buffer, E context, boolean ack);
}
