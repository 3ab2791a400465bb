package com.obbetia.discover.sky;

import java.net.DatagramPacket;

/**
 * Carries the datagram a reply came in, so the parser's result keeps its source address.
 */
public class PacketWrapper {
    private final DatagramPacket packet;

    public PacketWrapper(DatagramPacket packet) {
        this.packet = packet;
    }

    public DatagramPacket getDatagramPacket() {
        return packet;
    }
}
