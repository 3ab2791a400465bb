/*
 * Base for packet types: holds the head used as the packet id, the result class, a byte order and
 * the last parsed length, which subclasses set while parsing.
 */
package com.obbetia.iot.encypt;

import java.nio.ByteOrder;

public abstract class PacketParser<T,E> implements Packet<T, E> {
    /**
     * Holds this instance's head, which the constructor always overwrites and getPacketId returns.
     */
    private int DEFAULT_HEAD=0x7a7a;
    private Class<T> mClass;
    protected int mLength=0;
    protected ByteOrder mOrder;

    public PacketParser(int packetHead, Class<T> cls, ByteOrder order){
        DEFAULT_HEAD=packetHead;
        mClass=cls;
        mOrder=order;
    }

    @Override
    public Class<T> getPacketClass() {
        return mClass;
    }

    @Override
    public int getPacketId() {
        return DEFAULT_HEAD;
    }

    @Override
    public int getPacketLength() {
        return mLength;
    }

    @Override
    public void setByteOrder(ByteOrder order) {
        mOrder=order;
    }

    @Override
    public ByteOrder getByteOrder() {
        return mOrder;
    }

    /**
     * The default byte encode returns the input array unchanged.
     */
    @Override
    public byte[] encode(byte [] data, E context) {
        return data;
    }
}
