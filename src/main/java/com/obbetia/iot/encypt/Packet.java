/*
 * One packet type: an id that registries look it up by, a result class that selects handlers, a
 * byte order and a parsed length, plus parse and encode operations.
 */
package com.obbetia.iot.encypt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface Packet<T,E> {
    T parse(ByteBuffer buffer, E context,boolean ack);
    ByteBuffer encode(T buffer, E context);
    byte[] encode(byte [] buffer, E context);


    Class<T> getPacketClass();

    int getPacketId();

    int getPacketLength();

    void setByteOrder(ByteOrder order);

    ByteOrder getByteOrder();
}
