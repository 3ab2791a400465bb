/*
 * Handles parsed results of one class; PacketDispatcher looks handlers up by getHandledClass.
 */
package com.obbetia.iot.encypt;

public interface PacketHandler<T,E> {
    void handle(Packet packet, E context, T payload);

    Class<T> getHandledClass();
}
