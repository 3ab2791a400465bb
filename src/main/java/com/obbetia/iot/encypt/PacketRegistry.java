/*
 * Accepts packets to be looked up by id, as DirectParser and PacketDispatcher do.
 */
package com.obbetia.iot.encypt;

public interface PacketRegistry<T,E> {
    void addPacket(Packet<T,E> packet);
}
