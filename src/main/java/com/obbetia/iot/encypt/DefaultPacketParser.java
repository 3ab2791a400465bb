/*
 * Pass-through packet type for a two-byte head. Parsing returns a copy of the rest of the buffer,
 * head included, in the configured byte order, and encoding returns the buffer unchanged. The
 * untyped encode and parse overrides cast their arguments and call the typed methods.
 */
package com.obbetia.iot.encypt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DefaultPacketParser<T> extends PacketParser{
    /**
     * Head used as the packet id when a constructor is given none.
     */
    private static int defaultHead=0x7a7a;
    private boolean seqEnabled =false;

    @Override
    public ByteBuffer encode(Object t, Object payload) {
        return encodeBuffer((ByteBuffer)t,(T)payload);
    }

    @Override
    public Object parse(ByteBuffer buffer, Object context, boolean restore) {
        return parseBuffer(buffer,(T)context,restore);
    }

    public DefaultPacketParser() {
        super(defaultHead, ByteBuffer.class, ByteOrder.BIG_ENDIAN);
    }

    public DefaultPacketParser(int packetHead, ByteOrder order) {
        super(packetHead, ByteBuffer.class, order);
    }

    public DefaultPacketParser(ByteOrder order) {
        super(defaultHead, ByteBuffer.class, order);
    }

    /**
     * Steps back two bytes when it can, so the copy starts at the id a registry has just read, and
     * the input buffer ends fully consumed. The context and ack flag are ignored.
     */
    public ByteBuffer parseBuffer(ByteBuffer buffer, T context, boolean ack) {
        if(buffer.position()>=2){
            ((Buffer) buffer).position(buffer.position()-2);
        }
        byte[] dc=new byte[buffer.remaining()];
        buffer.get(dc);
        buffer=ByteBuffer.wrap(dc);
        buffer.order(mOrder);
        return buffer;
    }

    public boolean isSeqEnabled() {
        return seqEnabled;
    }

    public ByteBuffer encodeBuffer(ByteBuffer buffer, T context) {
        return buffer;
    }
}
