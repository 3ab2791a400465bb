package com.obbetia.core;

/**
 * A device that carries the transmit info (address, key) used to reach it.
 */
public interface TransmitInfoGetter
{
    public TransmitInfoInf getTransmitData();
}
