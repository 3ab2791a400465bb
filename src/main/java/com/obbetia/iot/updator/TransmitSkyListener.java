/*
 * Receives DeviceTransmitSky objects and gives a string identifier.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.DeviceTransmitSky;

public interface TransmitSkyListener {


    void onTransmitSky(DeviceTransmitSky deviceTransmitSky);


    String getIdentifier();
}
