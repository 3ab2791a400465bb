/*
 * Hooks a connection calls on connect, error and incoming message, and to turn outgoing bytes for
 * a topic into ByteBuffers.
 */
package com.obbetia.transmit.mqtt;

import java.nio.ByteBuffer;
import java.util.List;

public interface MqttConnectionCallback {
    void onConnected(MqttConnection conn);
    List<ByteBuffer> encodeMessage(MqttConnection connection, byte[] data, String topic);
    void onError(MqttConnection connection, ErrorType errorType);
    void onMessage(MqttConnection connection, Object msg);
}
