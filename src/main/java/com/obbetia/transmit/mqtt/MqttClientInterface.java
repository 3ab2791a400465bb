/*
 * Contract for an MQTT client: connect opens an MqttConnection for a topic that reports to an
 * MqttConnectionCallback, while send and disconnect act on that connection. It also manages
 * MQTTServerListener registrations.
 */
package com.obbetia.transmit.mqtt;

import android.support.annotation.Keep;

import com.obbetia.core.ListenerManagerInf;
import com.obbetia.transmit.MQTTServerListener;

@Keep
public interface MqttClientInterface extends ListenerManagerInf<MQTTServerListener>, BrokerConnectionGetter {
    @Keep
    MqttConnection connect(String topic, MqttConnectionCallback listener);

    @Keep
    void send(MqttConnection connection, Object bytes);

    @Keep
    void disconnect(MqttConnection connection);

    @Keep
    String getBroker();

    @Keep
    void setBroker(String broker);

    @Keep
    boolean isNeedAccount();
}
