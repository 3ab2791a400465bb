/*
 * Accepts packet handlers; PacketDispatcher stores each one by its handled class.
 */
package com.obbetia.iot.encypt;

public interface HandlerRegistrar<T,E> {
    void addHandler(PacketHandler<T,E> handler);
}
