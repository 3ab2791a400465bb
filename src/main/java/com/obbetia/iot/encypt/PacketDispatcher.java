/*
 * Routes a byte range of back-to-back packets. Each two-byte little-endian id selects a registered
 * packet, which parses from the shared buffer. The handler registered for that packet's result
 * class then receives the result; one packet is kept per id and one handler per class.
 */
package com.obbetia.iot.encypt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class PacketDispatcher<T, E extends ParseContext> implements HandlerRegistrar<T, E>,PacketRegistry<T,E> {
    private final HashMap<Integer, Packet<T,E>> packetsById = new HashMap<>();
    private final HashMap<Class<T>, PacketHandler<T,E>> handlersByClass = new HashMap<>();

    @Override
    public void addHandler(PacketHandler<T,E> handler) {
        this.handlersByClass.put(handler.getHandledClass(),handler);
    }

    @Override
    public void addPacket(Packet<T, E> packet) {
        this.packetsById.put(packet.getPacketId(),packet);
    }

    /**
     * Parses from start to the end of the array.
     */
    public int dispatch(byte[] buffer, int start, E context) {
        return this.dispatch(buffer, start, buffer.length, context);
    }

    public int dispatch(byte[] buffer, int pos, int limit,E context) {
        // The wrapped buffer shares the array, so a packet that indexes into array() sees absolute
        // positions.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, pos, limit - pos);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        while (byteBuffer.remaining() >= 2) {
            int packetId = byteBuffer.getShort() & 0xffff;
            pos += 2;
            Packet packet = this.packetsById.get(packetId);
            // An unknown id costs two bytes, and the scan continues with the next pair.
            if (packet == null) {
                continue;
            }
            context.setPacket(packet);
            PacketHandler handler = this.handlersByClass.get(packet.getPacketClass());

            Object data = packet.parse(byteBuffer,context,false);
            // Packets with no handler, or whose parse returns null, are consumed but not handled.
            if (handler != null && data != null) {
                handler.handle(packet, context,data);
            }

            // The returned offset is start plus two per id read plus each known packet's reported
            // length. For example, one known packet reporting 10 from start 0 returns 12.
            pos += packet.getPacketLength();
        }

        return pos;
    }

}
