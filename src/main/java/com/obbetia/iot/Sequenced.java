package com.obbetia.iot;

/**
 * Exposes an int sequence value through a single getter method.
 */
public interface Sequenced {
    public int getSequence();
}
