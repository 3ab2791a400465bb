/*
 * Called by UpdatorManager with each DeviceTransmit given to dispatchTransmit.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceTransmit;

public interface TransmitListener {
    void onTransmit(DeviceTransmit deviceTransmit);
}
