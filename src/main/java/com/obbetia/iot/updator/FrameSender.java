/*
 * Sends a frame to an address; UpdatorManager counts a true result as sent.
 */
package com.obbetia.iot.updator;


public interface FrameSender {
    boolean send(String address, byte[] frame);
}
