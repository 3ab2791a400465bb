/*
 * Operations on one MQTT connection: lifecycle calls, reconnect and timing settings given in
 * seconds, publishing, subscribing and status as a RunningStatus.
 */
package com.obbetia.transmit.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttConnection {
    RunningStatus getStatus();
    void setAutoReconnect(boolean value);
    void setRetryInterval(double seconds);
    void setTimeout(double seconds);
    void disconnect();
    void connect();
    void publishMessage(MqttMessage msg);
    void close();
    Boolean isConnected2();
    String getClientId();
    void publish2(String encodeTopic, MqttMessage msg);
    boolean subscribe2(String encodeTopic);
}
