/*
 * Reports whether the broker is connected; @Keep retains it through code shrinking.
 */
package com.obbetia.transmit.mqtt;

import android.support.annotation.Keep;

@Keep
public interface BrokerConnectionGetter {
    @Keep
    boolean isBrokerConnect();
}
