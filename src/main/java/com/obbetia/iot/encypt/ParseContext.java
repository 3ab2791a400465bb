/*
 * Parse context that registries set with the current packet before calling its parse.
 */
package com.obbetia.iot.encypt;

public interface ParseContext extends SequenceKeyContext {
    void setPacket(Packet packet);
}
