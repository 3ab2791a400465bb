/*
 * Wraps one device's connection on the shared MQTT manager so it can be used as a transmit
 * session. The constructor takes the manager for the default broker and copies the device UID and
 * key. connect asks the manager for a connection under that UID. Its events go to the
 * PacketProcessor: errors and connects become attach calls with false or true, each incoming
 * message triggers start, and encoding is left to process. disconnect and bind both act on the
 * connection that connect stored, so connect must come first.
 */
package com.obbetia.mqtt;

import android.content.Context;

import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TransmitInfoInf;
import com.obbetia.core.TransmitInfoSky;
import com.obbetia.transmit.PacketProcessor;
import com.obbetia.transmit.TransmitSession;
import com.obbetia.transmit.mqtt.BrokerConnectionGetter;
import com.obbetia.transmit.mqtt.ErrorType;
import com.obbetia.transmit.mqtt.MqttClientInterface;
import com.obbetia.transmit.mqtt.MqttConnection;
import com.obbetia.transmit.mqtt.MqttConnectionCallback;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.nio.ByteBuffer;
import java.util.List;

public class MqttClientWrapper implements TransmitSession, BrokerConnectionGetter {

    /**
     * Shared by every wrapper that gets the same broker instance, so each call here reaches one
     * shared client and thread.
     */
    private MqttClientInterface manager;
    private String deviceUid, key;

    private PacketProcessor callback;

    /**
     * Null until connect runs; isOnline and isListenerEmpty report false while it is null.
     */
    private MqttConnection connection;

    /**
     * Given to the manager at connect, so every event arrives together with this wrapper, letting
     * the processor tell sessions apart.
     */
    private MqttConnectionCallback connectionListener = new MqttConnectionCallback() {

        @Override
        public void onError(MqttConnection conn, ErrorType err) {
            MqttClientWrapper.this.callback.attach(MqttClientWrapper.this, false);
        }

        @Override
        public void onConnected(MqttConnection conn) {
            MqttClientWrapper.this.callback.attach(MqttClientWrapper.this, true);
        }

        @Override
        public void onMessage(MqttConnection conn, Object msg) {
            MqttClientWrapper.this.callback.start();
        }

		@Override
		public List<ByteBuffer> encodeMessage(final MqttConnection conn, final byte[] bytes, final String topic) {
			// The connection uses the processor's list of buffers, built from the raw bytes and
			// topic, as the encoded result.
			return MqttClientWrapper.this.callback.process(MqttClientWrapper.this, bytes, topic);
		}
    };

    public MqttClientWrapper(Context context, DeviceTransmitSky transmitInfo, PacketProcessor callback) {

        // Picks the account broker when an account manager class can be loaded, otherwise the
        // default broker.
        this.manager = MqttManager.getDefaultInstance(context);

        this.deviceUid = transmitInfo.getDeviceUID();
        this.key = transmitInfo.getKey();
        this.callback = callback;
    }

    @Override
    public void connect() {
        // The manager hands back its existing connection for this UID, reconnecting it if it was
        // disconnecting or disconnected, so repeated calls keep a single connection.
        this.connection = manager.connect(this.deviceUid, this.connectionListener);
    }

    @Override
    public void disconnect() {
        // The manager returns without action for a null connection or one it no longer holds.
        manager.disconnect(this.connection);
    }

    @Override
    public Boolean isOnline() {
        if(connection==null)
            return false;
        return this.connection.isConnected2();
    }

    /*
     * MQTT tcp 连接概念与其他不同
     */
    @Override
    public boolean isListenerEmpty() {
		if (this.connection == null)
			return false;

		Boolean isConn = this.connection.isConnected2();
        // isConnected2 yields a Boolean, so a null result is turned into false instead of being
        // unboxed.
        return isConn != null ? isConn : false;
    }

    @Override
    public String getDeviceUid() {
        return deviceUid;
    }

    @Override
    public void setInfo(TransmitInfoInf transmitInfo) {
        Logger.d("MQTTClientWrapper updateTransmitInfo");
        
        if (transmitInfo == null) {
            Logger.e("MQTTClientWrapper updateTransmitInfo transmitInfo == null");
            return;
        }
        
        boolean update = false;
        
        // Only TransmitInfoSky and its subclasses are handled; any other type is logged and leaves
        // the state unchanged.
        if(TransmitInfoSky.class.isAssignableFrom(transmitInfo.getClass())) {
            final TransmitInfoSky eTransmitInfo = (TransmitInfoSky)transmitInfo;
            // Only a changed key counts as an update; the same key leaves the connection
            // untouched.
            if(!Utils.equals(key, eTransmitInfo.getKey())) {
                this.key = eTransmitInfo.getKey();
                update = true;
            }
        } else {
            Logger.e("MQTTClientWrapper updateTransmitInfo not support " + transmitInfo.getClass().getSimpleName());
            return;
        }
        
        if(!update) {
            return;
        }
        
        // A key change only closes the current connection; no new connection is opened here.
        if (connection != null) {
            Logger.i("MQTTClientWrapper updateTransmitInfo reconnect " + deviceUid);
            connection.close();
        } else {
            Logger.i("MQTTClientWrapper updateTransmitInfo not connect");
        }
    }

    @Override
    public boolean isBrokerConnect() {
        return this.manager.isBrokerConnect();
    }

	@Override
	public int getState() {
		return 4;
	}

    @Override
    public void bind(Object msg) {
        // The manager starts its thread if needed and queues the message only while its broker
        // client is connected; otherwise the message is logged and dropped.
        this.manager.send(connection, msg);
    }
    
}
