/*
 * Gives callers access to a Paho MqttClient.
 */
package com.obbetia.transmit.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;

public interface MqttClientProvider {
    MqttClient getClient();
}
