/*
 * Connects with fixed credentials using Paho's blocking MqttClient directly, without
 * MqttNodeTarget. It subscribes to one node's status topic and logs each arriving topic with its
 * payload length for ten seconds, then disconnects and closes.
 */
package com.obbetia.mqtt;

import com.obbetia.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttSubscribeDemo {
    public static void main(String[] args) throws MqttException, InterruptedException {
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setUserName("YOUR_MQTT_USERNAME");
        connectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        MqttClient client = new MqttClient("tcp://mqtt.example:12804",
                "demo-client");
        client.connect(connectOptions);
        client.subscribe("nodes/0123456789AB/status", new IMqttMessageListener() {
            @Override
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                Logger.i(s+" "+mqttMessage.getPayload().length);
            }
        });
        // Messages arrive on the client's own thread, so the main thread only has to stay alive
        // during this window.
        Thread.sleep(10000);
        client.disconnect();
        client.close();
    }
}
