/*
 * Registry that turns a buffer of back-to-back packets, each led by a two-byte id, into a list of
 * results. Ids are read in whatever byte order the caller's buffer already has.
 */
package com.obbetia.iot.encypt;

import com.obbetia.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectParser<T,E extends ParseContext> implements PacketRegistry<T,E> {
    private final HashMap<Integer, Packet<T,E>> packetsById=new HashMap<>();

    @Override
    public void addPacket(Packet<T, E> packet) {
        // A later packet with the same id replaces the earlier one.
        packetsById.put(packet.getPacketId(),packet);
    }

    /**
     * Unknown ids are skipped two bytes at a time while scanning for a known id. A single trailing
     * byte ends the loop and returns what was parsed so far, and null results are left out.
     */
    public List<T> parseAll(ByteBuffer buffer, E context,boolean ack){
        ByteBuffer at=buffer;
        List<T> msgList = new ArrayList<>();
        while (at.hasRemaining()) {
            if(at.remaining()<2){
                Logger.e("DirectParser byteBuffer.remaining()<2, get type fail");
                return msgList;
            }

            // Masked so the id reads as unsigned, 0 to 65535.
            int packetId = at.getShort() & 0xffff;
            Packet<T,E> packet = packetsById.get(packetId);
            if (packet == null) {
                continue;
            }
            context.setPacket(packet);
            T data = packet.parse(at, context, ack);
            if (data != null) {
                msgList.add(data);
            }

        }
        return msgList;
    }
}
