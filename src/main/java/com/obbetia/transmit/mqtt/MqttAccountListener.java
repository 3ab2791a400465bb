/*
 * Callbacks for an account request: the account, or a failure message.
 */
package com.obbetia.transmit.mqtt;

public interface MqttAccountListener {
    void onAccountResult(boolean success, MqttAccount resultInfo);

    void onAccountFailure(boolean success, String info);
}
