/*
 * Contract for a packet handler: start and stop hooks, session attachment, and turning raw topic
 * packet bytes into buffers.
 */
package com.obbetia.transmit;

import java.nio.ByteBuffer;
import java.util.List;

public interface PacketProcessor {
    void start();

    void attach(TransmitSession session);

    void attach(TransmitSession session, boolean status);

    List<ByteBuffer> process(TransmitSession session, byte[] packetData, String topic);

    void stop();
}
