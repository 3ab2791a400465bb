/*
 * Tracks one remote node over a shared MQTT client: it publishes commands to nodes/<id>/cmd and
 * listens on nodes/<id>/status and nodes/<id>/alive. connect, disconnect and close only record a
 * pending RunningStatus, and the actual subscribe or unsubscribe happens on the next
 * setRetryInterval call. That call also reports a node that has stayed silent past the timeout.
 * Incoming messages reach publish2, which turns alive payloads into online or offline transitions
 * and forwards status payloads through the listener's encodeMessage. The tri-state online flag
 * makes the listener's onConnected and onError fire only when the flag actually changes.
 */
package com.obbetia.mqtt;

import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.transmit.mqtt.ErrorType;
import com.obbetia.transmit.mqtt.MqttClientProvider;
import com.obbetia.transmit.mqtt.MqttConnection;
import com.obbetia.transmit.mqtt.MqttConnectionCallback;
import com.obbetia.transmit.mqtt.RunningStatus;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.nio.ByteBuffer;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttNodeTarget implements MqttConnection {

    /**
     * Milliseconds a node may stay unheard while online is still null before setRetryInterval
     * reports DeviceNeverOnline, measured as its timeStamp argument minus lastAliveTime.
     */
    private static int never_dev_online_timeout = 15000;

    public static final String TOPIC_PREFIX = "nodes/";
    public static final String STATUS_SUFFIX = "/status";
    public static final String ALIVE_SUFFIX = "/alive";
    /**
     * The pending or settled subscription state, read and written only inside synchronized
     * (statusLock); setRetryInterval is what moves a TO_ state to a settled one.
     */
    private RunningStatus status = RunningStatus.DISCONNECTTED;
    private final Object statusLock = new Object();

    /* mqtt node topic..*/
    private String publishTopic,statusTopic,aliveTopic;
    private transient MqttClientProvider connection;

    /**
     * Null until the first on, off or error report. notifyOnline and notifyError treat null as
     * different from both values, so the first report always reaches the listener.
     */
    private transient Boolean online;
    /**
     * Time of the last non-retained status message; stays 0 until one arrives or setTimeout is
     * called.
     */
    private transient double lastAliveTime = 0;
    /**
     * QoS for both subscriptions; outgoing messages keep the QoS set on the MqttMessage itself.
     */
    private int qos = 2;
    private transient MqttConnectionCallback listener;

    private final String nodeId;

    /**
     * Builds the three per-node topics from the id, e.g. id 0123456789AB gives
     * nodes/0123456789AB/cmd, .../status and .../alive; nothing is subscribed until connect() and
     * a later setRetryInterval call.
     */
    MqttNodeTarget(MqttClientProvider connection, String id, MqttConnectionCallback listener) {
        this.listener = listener;
        nodeId = id;
        publishTopic = TOPIC_PREFIX + nodeId + "/cmd";
        statusTopic = TOPIC_PREFIX + nodeId + STATUS_SUFFIX;
        aliveTopic = TOPIC_PREFIX + nodeId + ALIVE_SUFFIX;
        this.connection = connection;
    }

    /**
     * A settled CONNECTTED is pushed back to TO_CONNECT so that the next setRetryInterval
     * subscribes again. Turning auto-reconnect off also reports ConnectToServerFail, which reaches
     * the listener only if the node was not already offline.
     */
    @Override
    public void setAutoReconnect(boolean enable) {
        synchronized (statusLock) {
            if (status == RunningStatus.CONNECTTED) {
                status = RunningStatus.TO_CONNECT;
            }
        }
        if (!enable) {
            notifyError(ErrorType.ConnectToServerFail);
        }
    }

    /**
     * Returns false without touching the broker when the shared client is disconnected, and on any
     * MqttException. The status topic goes first, so a failure on the alive topic can leave the
     * status topic already removed.
     */
    private boolean unsubscribeTopics() {
        if (!connection.getClient().isConnected()) return false;
        try {
            Logger.i("unsubscribe: " + statusTopic);
            Logger.i("unsubscribe: " + aliveTopic);
            connection.getClient().unsubscribe(statusTopic);
            connection.getClient().unsubscribe(aliveTopic);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            return false;
        }
    }

    /**
     * False when the client is offline or either subscribe throws; setRetryInterval then keeps
     * TO_CONNECT and tries again on its next call.
     */
    private boolean subscribeTopics() {
        try {
            if (!connection.getClient().isConnected()) return false;
            Logger.i("subscribe: " + statusTopic);
            Logger.i("subscribe: " + aliveTopic);
            connection.getClient().subscribe(statusTopic, qos);
            connection.getClient().subscribe(aliveTopic, qos);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            return false;
        }
    }

    /**
     * Fires onError only on a move into offline, from null or true, so repeated off reports or
     * timeouts give one callback until the node is seen online again.
     */
    private void notifyError(ErrorType error) {
        if (online == null || online) {
            online = false;
            listener.onError(this, error);
        }
    }

    /**
     * onConnected fires only when the flag moves from null or false to true.
     */
    private void notifyOnline() {
        if (online == null || !online) {
            online = true;
            listener.onConnected(this);
        }
    }

    @Override
    public RunningStatus getStatus() {
        synchronized (statusLock) {
            return status;
        }
    }

    /**
     * Handles a message that arrived on this node's topics, matched by exact topic equality; any
     * other topic is only logged.
     */
    @Override
    public void publish2(String topic, MqttMessage message) {

        if (aliveTopic.equals(topic)) {
            // Plain-text alive payloads are checked first: exactly "on" or "off" decides the state
            // without any decoding.
            String onOffString = new String(message.getPayload());
            Logger.i("online status: " + onOffString);
            if ("on".equals(onOffString)) {
                notifyOnline();
                return;
            }
            if ("off".equals(onOffString)) {
                notifyError(ErrorType.DeviceOffline);
                return;
            }
            // Any other alive payload is handed to the listener to decode. Each returned buffer
            // must have a limit of 16, and its text, trimmed of padding at or below the space
            // character, must read "on" or "off".
            List<ByteBuffer> out = listener.encodeMessage(this, message.getPayload(), topic);
            // Stays true unless some buffer decodes to on or off, so a null or empty result,
            // wrong-length buffers or only unknown texts all end as DeviceOffline below.
            boolean isOffline = true;
            if (out != null && out.size() > 0) {
                for (ByteBuffer byteBuffer : out) {
                    if (byteBuffer.limit() != 16) {
                        Logger.e("after decode length must be 16");
                        continue;
                    }
                    String s = new String(byteBuffer.array()).trim();
                    Logger.i("after decode online status: " + s);
                    if ("on".equals(s)) {
                        notifyOnline();
                        isOffline = false;
                        break;
                    }
                    if ("off".equals(s)) {
                        notifyError(ErrorType.DeviceOffline);
                        isOffline = false;
                        break;
                    } else {
                        // An unrecognised decoded text reloads the device list and the loop moves
                        // on to the next buffer, so this can run once per buffer.
                        Logger.e("after decode unknown online status,it's may key not right，auto refresh device list");
                        UpdatorManager.reloadProvidedDevices();
                    }
                }

            } else {
                Logger.e("after decode !(out != null && out.size() > 0)");
            }
            if (isOffline)
                notifyError(ErrorType.DeviceOffline);
            return;
        }
        if (statusTopic.equals(topic)) {
            int length = message.getPayload()!=null?message.getPayload().length:0;
            Logger.i("retained: " + message.isRetained() + " duplicate: " + message.isDuplicate() + " qos:"
                    + message.getQos() + " length:" + length);
            boolean forward = true;
            // A live (non-retained) status message proves the node is up: it stamps lastAliveTime
            // with the current milliseconds and marks the node online. A retained message is the
            // broker's stored copy and is dropped unless the node is already known online.
            if (!message.isRetained()) {
                setTimeout(System.currentTimeMillis());
                Logger.w("not retained set online");
                notifyOnline();
            } else if (online == null || !online) {
                Logger.w("retained data invalid when device offline, not use");
                forward = false;
            }
            Logger.i(HexByteConver.byte2HexStr(message.getPayload(), message.getPayload().length));
            // The listener's return value is ignored; here encodeMessage only passes the payload
            // on.
            if (forward)
                listener.encodeMessage(this, message.getPayload(), topic);
            return;
        }

        Logger.i("topic not match " + topic);
        Logger.i(HexByteConver.byte2HexStr(message.getPayload(), message.getPayload().length));
    }

    /**
     * Overwrites the base time that the never-online check in setRetryInterval measures from.
     */
    @Override
    public void setTimeout(double timeStamp) {
        lastAliveTime = timeStamp;
    }

    /**
     * connect, disconnect and close only record the wanted state, and setRetryInterval does the
     * broker work. close maps to TO_RECONNECT, which unsubscribes and subscribes again.
     */
    @Override
    public void connect() {
        setStatus(RunningStatus.TO_CONNECT);
    }

    @Override
    public void disconnect() {
        setStatus(RunningStatus.TO_DISCONNECT);
    }

    @Override
    public void close() {
        setStatus(RunningStatus.TO_RECONNECT);
    }

    private void setStatus(RunningStatus status) {
        synchronized (statusLock) {
            this.status = status;
        }
    }

    /**
     * Returns the tri-state flag, so callers must handle null, which means no report has arrived
     * yet.
     */
    @Override
    public Boolean isConnected2() {
        return online;
    }

    /**
     * Moves the state machine one step per call, then runs the never-online check. Example: after
     * connect() with the client up, TO_CONNECT subscribes and becomes CONNECTTED; with the client
     * down it stays TO_CONNECT for the next call.
     */
    @Override
    public void setRetryInterval(double timeStamp) {
        RunningStatus stat;
        synchronized (statusLock) {
            // The state before this step, compared after the lock is released to detect a fresh
            // move into DISCONNECTTED.
            stat = status;
            if (status == RunningStatus.TO_CONNECT) {
                if (subscribeTopics()) {
                    status = RunningStatus.CONNECTTED;
                }
            } else if (status == RunningStatus.TO_DISCONNECT) {
                // Disconnecting always settles on DISCONNECTTED, whether or not the unsubscribe
                // reached the broker.
                if (unsubscribeTopics()) {
                    status = RunningStatus.DISCONNECTTED;
                } else {
                    status = RunningStatus.DISCONNECTTED;
                }
            } else if (status == RunningStatus.TO_RECONNECT) {
                // Reconnect ignores the unsubscribe result and then acts like TO_CONNECT. A failed
                // subscribe leaves TO_CONNECT, so the next call retries only the subscribe.
                unsubscribeTopics();
                status = RunningStatus.TO_CONNECT;
                if (subscribeTopics()) {
                    status = RunningStatus.CONNECTTED;
                }
            }
        }
        // Only a fresh move to DISCONNECTTED reports ByUser; if the node was already disconnected
        // on the previous call, nothing is reported.
        if (stat != status && status != RunningStatus.CONNECTTED) {
            if (status == RunningStatus.DISCONNECTTED)
                notifyError(ErrorType.ByUser);
        }

        // The timeout applies only while online is null. Example: lastAliveTime 1000 and timeStamp
        // 16001 give 15001, which is over 15000, so DeviceNeverOnline fires; that sets online to
        // false, so later calls skip the check.
        if (online != null)
            return;
        if (timeStamp - lastAliveTime > never_dev_online_timeout) {
            notifyError(ErrorType.DeviceNeverOnline);
        }

    }

    /**
     * Claims a topic when it contains nodes/<id>/ anywhere, e.g. id AB accepts nodes/AB/alive;
     * this is a substring test, not a prefix match.
     */
    @Override
    public boolean subscribe2(String topic) {
        return topic.contains(TOPIC_PREFIX + nodeId + "/");
    }

    @Override
    public String getClientId() {
        return nodeId;
    }

    /**
     * An object whose class is MqttNodeTarget compares by client id, and a String compares against
     * the node id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass().isAssignableFrom(MqttNodeTarget.class)) {
            return ((MqttConnection) obj).getClientId().equals(nodeId);
        }
        if (obj.getClass().isAssignableFrom(String.class)) {
            return getClientId().equals(obj);
        }
        return false;
    }

    /**
     * Sends to the cmd topic through the shared client. When the client throws, the unsent message
     * is handed back through listener.onMessage instead of being rethrown.
     */
    @Override
    public void publishMessage(MqttMessage message) {
        try {
            byte[] msg = message.getPayload();
            Logger.i("mqtt-->" + Utils.getCurrentTime() + "-->topic=" + publishTopic + ",count=" + msg.length + " --> " + HexByteConver.byte2HexStr(msg));
            connection.getClient().publish(publishTopic, message);

            Logger.i("Message published");
        } catch (MqttException e) {
            this.listener.onMessage(this, message);
            e.printStackTrace();
        }

    }

    public String toString() {
        return "MQTTTarget{" +
                "qos=" + qos +
                ", sub_topic='" + statusTopic + '\'' +
                ", pub_topic='" + publishTopic + '\'' +
                ", id='" + nodeId + '\'' +
                ", subAliveTopic='" + aliveTopic + '\'' +
                ", status=" + status +
                ", isOnline=" + online +
                ", deviceLastAliveTime=" + lastAliveTime +
                ", listener=" + listener +
                '}';
    }

    public static void main(String[] args) {
    }

}
