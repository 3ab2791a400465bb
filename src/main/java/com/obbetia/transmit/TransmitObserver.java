/*
 * Callback contract for outgoing data and for online status changes of each session.
 */
package com.obbetia.transmit;

public interface TransmitObserver {
    public void onSendData(byte[] data);

    public boolean onStatusChanged(TransmitSession client, boolean newOnline);
}
