package com.obbetia.discover.sky;

import java.net.DatagramPacket;

/**
 * Receives each datagram that a discovery channel reads.
 */
public interface DatagramListener {
    void onPacket(DatagramPacket packet);
}
