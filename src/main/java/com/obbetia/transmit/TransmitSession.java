/*
 * Contract for one device session: set info and context, connect, disconnect, report status.
 */
package com.obbetia.transmit;

import com.obbetia.core.TransmitInfoInf;

public interface TransmitSession {
    void setInfo(TransmitInfoInf info);

    void bind(Object context);

    void connect();

    void disconnect();

    Boolean isOnline();

    boolean isListenerEmpty();

    String getDeviceUid();

    int getState();
}
