/*
 * Supplies a token and MQTT account, refreshes it, and manages MqttAccountListener registrations.
 */
package com.obbetia.transmit.mqtt;

import com.obbetia.core.ListenerManagerInf;

public interface MqttAccountProvider extends ListenerManagerInf<MqttAccountListener> {
    String getToken();
    void refreshAccount();
    MqttAccount getAccount();
}
