/*
 * Manages the transport sessions for one device: it opens MQTT and TCP sessions according to the
 * device's protocol and auth flags, encodes outgoing data and sends it through whichever session
 * can take it, and passes incoming data and online changes on to listeners. Sessions report back
 * through ClientEventHandler, which parses raw payloads, drops quick duplicates in onDataReceived
 * and recomputes the aggregate online state. Outgoing packets that find no usable session wait in
 * a small expiring queue, which is flushed when the aggregate state turns online. Listener
 * callbacks run on HanderManager.sHandler, from a snapshot of both listener sets. The sequence
 * number kept by checkSequence is prefixed to outgoing data and is reset on every online change.
 */
package com.obbetia.transmit;

import android.content.Context;

import com.obbetia.core.AuthFlag;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.iot.base.BytesTimePack;
import com.obbetia.iot.base.HanderManager;
import com.obbetia.iot.encypt.EncyptParse;
import com.obbetia.iot.encypt.ListParser;
import com.obbetia.iot.encypt.Packet;
import com.obbetia.iot.encypt.ParseContext;
import com.obbetia.iot.updator.DeviceListManager;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.mqtt.MqttClientWrapper;
import com.obbetia.tcp.TcpSocketClient;
import com.obbetia.transmit.mqtt.BrokerConnectionGetter;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TransmitManager2 implements ParseContext {
	/**
	 * Identical incoming packets that arrive closer together than this are treated as duplicates
	 * by onDataReceived.
	 */
	private static final long SAME_DATA_WINDOW_MS = 1000L;
    /**
     * Queued outgoing packets older than this are discarded before caching and before flushing.
     */
    public static final int PACKET_EXPIRE_MS = 10 * 1000;

	private static final String DIRECT_PARSER_CLASS
            = "com.obbetia.transmit.TransmitDirectParser";
    private static final String DEFAULT_KEY="YOUR_DEFAULT_KEY";
    private static final int QUEUE_CAPACITY = 3;
    private static final boolean LOG_ENABLED = false;
    /**
     * An incoming number that is below the last one by less than this is rejected as stale; see
     * checkSequence.
     */
    private static final int SEQ_GAP_LIMIT = 20;
    /**
     * Resolved once in the static block. It stays null when the class or method is not present,
     * and sendData then skips that encoding step.
     */
    private static Method encodeMethod;
    /**
     * Last received payload and its arrival time. It is replaced on every call to onDataReceived,
     * even when that payload is dropped.
     */
    BytesTimePack lastPacket = null;
    private boolean mqttDisabled = false;
    private boolean tcpDisabled = false;
    /**
     * Set after a successful send so that the next incoming packet bypasses duplicate filtering
     * once; onDataReceived clears it.
     */
    private boolean justSent = false;

    static {
        Class encyptParseC;
        try {
            encyptParseC = Class
                    .forName("com.obbetia.iot.encypt.EncyptParse");
            encodeMethod = encyptParseC.getMethod("encode",byte[].class,String.class);
        } catch (Exception e) {
            Logger.e("EncyptParse encode not compile include!!!");
        }
    }



    private Context context;
    /**
     * Aggregate online state. It is null until every session has reported or after
     * disconnectDevice; otherwise it holds the last value from computeOnlineStatus.
     */
    private Boolean online;
    private DeviceTransmitSky device;
    private HashSet<TransmitManagerListener> listeners = new HashSet();
    private HashSet<TransmitSession> clients = new HashSet<TransmitSession>();
    private PacketProcessor callback;
    private ListParser directParser;
    private Packet encryptor;
    /**
     * Outgoing packets that could not be delivered, oldest first, capped at QUEUE_CAPACITY by
     * cachePacket.
     */
    private LinkedBlockingQueue<TimedPacket> pendingPackets = new LinkedBlockingQueue<>();
    /**
     * Listeners supplied by the caller. They are merged with the local set on every notification
     * but never modified here.
     */
    private HashSet<TransmitManagerListener> externalListeners;

    /**
     * Last accepted incoming sequence number, which prependSequence also writes into outgoing
     * packets; null after an online change.
     */
    private Integer dataSeq = null;

    public TransmitManager2(Context context, DeviceTransmitSky device, HashSet<TransmitManagerListener> externalListeners){
		this.context = context;
		this.device = device;
        // Created by class name through Utils; when it is null, process passes raw payloads
        // straight to onDataReceived.
        directParser = (ListParser)  Utils.newInstance(DIRECT_PARSER_CLASS);
        callback = new ClientEventHandler();
        this.externalListeners = externalListeners;
	}

    public TransmitManager2 setMqttDisabled(boolean disabled) {
        mqttDisabled = disabled;
        return this;
    }

	public Boolean getOnline() {
        Logger.i("getOnline： " + online + " " + this.toString());
		return online;
	}

    // null while some client has not reported its state yet
    private Boolean computeOnlineStatus() {
        // Any online session decides the result at once. Otherwise an unreported session makes the
        // result unknown, and false requires every session to report offline. With no sessions the
        // result is false.
        boolean hasUnknown = false;
        for (TransmitSession session : this.clients) {
            Boolean online = session.isOnline();
            if (online == null) {
                hasUnknown = true;
            } else if (online.booleanValue()) {
                return Boolean.valueOf(true);
            }
        }
        if (hasUnknown) {
            return null;
        }
        return Boolean.valueOf(false);
    }

    @Override
    public boolean checkSequence(Integer seq) {
        // Values of 3 or less always pass and replace the stored number, so a counter that starts
        // over is accepted.
        if(seq <= 3) {
            dataSeq = seq;
            return true;
        }
        // Rejects a number that is below the stored one by less than SEQ_GAP_LIMIT: with 50
        // stored, an incoming 40 gives a gap of 10 and returns false, while an incoming 25 gives a
        // gap of 25, is accepted and becomes the stored value.
        if(dataSeq != null && dataSeq > seq && Math.abs(seq-dataSeq) < SEQ_GAP_LIMIT) {
            Logger.i("setDataSeq " + dataSeq + " " + seq);
            return false;
        }
        dataSeq = seq;
        return true;
    }

    public DeviceTransmitSky getDevice() {
        return device;
    }

    @Override
    public String getKey() {
        // Falls back to DEFAULT_KEY unless the device has a non-blank key and the lowest bit of
        // its auth flag is set: auth flag 2 gives 2 & 1 = 0 and the default key, while 3 gives the
        // device key.
        if(device == null || device.getKey() == null
                || device.getKey().trim().equals("")
                || device.getAuthFlag() == null
                || (device.getAuthFlag() &1) != 1) {
            Logger.i("getKey " + (device == null ? "device == null" : device.getDeviceUID()) + " key == null");
            return DEFAULT_KEY;
        }
        return device.getKey();
    }

    @Override
    public void setPacket(Packet packet) {
        encryptor  = packet;
    }

    public boolean hasNoListeners() {
        return listeners.isEmpty();
    }

    public boolean hasNoClients() {
        return clients.isEmpty();
    }

    public boolean isTcpDisabled() {
        return tcpDisabled;
    }

    public void setTcpDisabled(boolean disabled) {
        tcpDisabled = disabled;
    }

    public boolean addListener(TransmitManagerListener listener){
        // The first listener added while no sessions exist triggers the connection attempts. The
        // result is false for a listener that is already present.
        if (clients.isEmpty()) {
            connectClients();
        }
        boolean result = listeners.add(listener);
        return result;
    }

	public boolean removeListener(Object obj){
		return listeners.remove(obj);
	}

    private int getClientCount() {
        return clients.size();
    }

    boolean addClient(TransmitSession client) {
        return clients.add(client);
    }

    private void removeExpiredPackets() {
        long currentTime = System.currentTimeMillis();
        List<TimedPacket>expired = new ArrayList<>();
        for (TimedPacket packet : pendingPackets) {
            // A packet expires only when it is strictly older than PACKET_EXPIRE_MS. Expired
            // entries are collected first and removed afterwards, not during iteration.
            if (currentTime - packet.getTimestamp() > PACKET_EXPIRE_MS)
                expired.add(packet);
        }
        pendingPackets.removeAll(expired);
    }

    private void cachePacket(byte[] packet) {
        removeExpiredPackets();
        pendingPackets.offer(new TimedPacket(packet));
        // Keeps at most QUEUE_CAPACITY entries by dropping the oldest: with three queued, a fourth
        // offer makes the size 4 and poll removes the head.
        if (pendingPackets.size() > QUEUE_CAPACITY) pendingPackets.poll();
    }

    /**
     * Callback given to every session: sessions report connection changes through attach and
     * incoming payloads through process.
     */
    class ClientEventHandler implements PacketProcessor{
        @Override
        public void attach(TransmitSession client, final boolean status) {
            Logger.i("onConnectedSuccess " + client.getClass().getSimpleName() + " " + client.getDeviceUid() + " " + status);
            // Listeners hear only about changes of the aggregate state, not about every session
            // report, and they receive the reporting session's flag.
            if (onClientStatusChanged(client, status)) {
                // Snapshot of both listener sets, so listeners added or removed before the posted
                // runnable runs do not affect this delivery.
                final HashSet<TransmitManagerListener> listeners = new HashSet<>(TransmitManager2.this.listeners);
                listeners.addAll(externalListeners);
                Logger.i("onConnectedSuccess listener size: " + listeners.size());
                // Callbacks run later on the HanderManager handler, not on the session's thread.
                HanderManager.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator itor = listeners.iterator();
                        while (itor.hasNext()) {
                            ((TransmitManagerListener) itor.next()).onDeviceOnlineChange(device,status);
                        }
                    }
                });
            }
        }

        @Override
        public void attach(TransmitSession client) {

        }

        @Override
        public void start() {
            Logger.i("onSendDataFailed");
        }

        @Override
        public void stop() {

        }

        @Override
        public List<ByteBuffer> process(TransmitSession client, byte[] data, String topic) {
            if(data == null) {
                Logger.e("msg == null");
                return null;
            }
            if(directParser != null) {
                boolean isAlive = false;
                // Payloads on a topic of the form nodes/…/alive are parsed with the alive flag and
                // returned to the session instead of being delivered to listeners.
                if (topic != null && topic.endsWith("/alive") && topic.startsWith("nodes/")) {
                    isAlive = true;
                }
                // Parsing reads little-endian and receives this manager as ParseContext, so
                // checkSequence, getKey and setPacket may be called during the parse.
                List<ByteBuffer> packets = directParser.parse(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), TransmitManager2.this, isAlive);
                if (isAlive) {
                    return packets;
                }
                // Each parsed buffer is delivered separately, using its backing array.
                for (ByteBuffer buffer : packets) {
                    onDataReceived(client, buffer.array());
                }
            }else{
                Logger.i("mDirectParser == null");
                onDataReceived(client, data);
            }
            return null;
        }

    }

    private class TimedPacket {
        public TimedPacket(byte[] packet) {
            data = packet;
            // The timestamp is fixed at construction, and removeExpiredPackets measures age from
            // it.
            timestamp = System.currentTimeMillis();
        }

        public byte[] getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        byte[] data;
        long timestamp;
    }

    void onDataReceived(TransmitSession client, final byte[] data) {
        // a repeat of the last packet within the window is dropped, unless data was just sent
        long currentTimeMillis = System.currentTimeMillis();
        // Because lastPacket is overwritten even for dropped packets, the window slides: copies
        // arriving every 600 ms keep being dropped, since each one is compared with the previous
        // copy rather than the first.
        boolean send = !(null != lastPacket && ((currentTimeMillis - lastPacket.getTime()) < SAME_DATA_WINDOW_MS )
                    && Arrays.equals(data, lastPacket.getData())) || justSent;
        justSent = false;
        lastPacket = new BytesTimePack(data, currentTimeMillis);
		if (!send) {
            Logger.i("same data ignore!");
			return;
		}
		// Same snapshot-and-post delivery as for online changes.
		final HashSet<TransmitManagerListener> listeners = new HashSet<>(TransmitManager2.this.listeners) ;
        listeners.addAll(externalListeners);
        HanderManager.sHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator itor = listeners.iterator();
                while (itor.hasNext()) {
                    ((TransmitManagerListener) itor.next()).onReceiveData(device, data);
                }
            }
        });
	}

	private boolean connectClients(){
        // Does nothing while any session exists, so sessions are created only on the first call
        // after construction or after disconnectDevice. Every path returns true.
        if (!clients.isEmpty()) {
            Logger.i("设备连接-->设备已经存在" + clients.size() + "个绑定-->设备UID = " + device.getDeviceUID());
            return true;
        }

        Logger.i( "开始绑定客户端-->设备UID = " + device.getDeviceUID() + "  protocol = " + device.getProtocol() );

        // MQTT is used when it is not disabled, bit value 4 of the protocol is set and the auth
        // flag enables it.
        if (!mqttDisabled
                && (device.getProtocol() & 4) == 4
                && AuthFlag.as(device.getAuthFlag()).isMqttEnable()) {
            Logger.i("支持MQTT协议");
            TransmitSession session = new MqttClientWrapper(context, device, callback);
            addClient(session);
            session.connect();
        }

        // TCP requires the protocol to be exactly 1 or 5 and an IP address to be present.
        if (!tcpDisabled
                && (device.getProtocol() == 1
                || device.getProtocol() == 5)) {
            Logger.i("支持TCP协议");
            boolean hasIpAddress = true;
            if(device.getIP() == null || "".equals(device.getIP())) {
                hasIpAddress = false;
                // Without an IP, the device list from UpdatorManager is searched for the same UID,
                // and that entry's transmit data is copied into this device, which may supply the
                // address.
                final DeviceListManager dManager = UpdatorManager.getDeviceListManager();
                if (dManager != null) {
                    final List<DeviceInf> DeviceInfs = dManager.getDevices();
                    for (int i = 0; i<DeviceInfs.size(); i++) {
                        // This local variable hides the field inside the loop; this.device is the
                        // managed device.
                        DeviceInf device = DeviceInfs.get(i);
                        if(device.getDeviceUID().equals(this.device.getDeviceUID())) {
                            if(DeviceTransmitSky.class.isAssignableFrom(device.getClass())){
                                DeviceTransmitSky transmit = (DeviceTransmitSky) device;
                                this.device.update(transmit.getTransmitData());
                                Logger.i("connectDevice 本地IP地址更新成功");
                            }
                            break;
                        }
                    }
                }
                // Here device names the field again, so the check sees any address just copied in.
                if(device.getIP() != null && !"".equals(device.getIP()))
                    hasIpAddress = true;
            }
            if(hasIpAddress) {
                TransmitSession session = new TcpSocketClient(context, device.getDeviceUID(), device.getIP(), device.getPort(), true, callback);
                addClient(session);
                session.connect();
            }
        }

        return true;
    }
	
	public boolean updateTransmitInfo(DeviceInf device){
        // Returns false when the argument is not a DeviceTransmitSky or when update reports no
        // change; otherwise every session gets the new data and the result is true.
        if(!DeviceTransmitSky.class.isAssignableFrom(device.getClass()))
            return false;

        DeviceTransmitSky deviceTransmit = (DeviceTransmitSky) device;
        if(!this.device.update(deviceTransmit.getTransmitData()))
            return false;

        Logger.i("TransmitManager updateTransmitInfo transmitInfo change");
        Iterator<TransmitSession> itor = clients.iterator();
        boolean hasTcpClient = false;
        while (itor.hasNext()) {
            TransmitSession client = itor.next();
            client.setInfo(deviceTransmit.getTransmitData());
            Logger.i("TransmitManager 更新info");
            if(TcpSocketClient.class.isAssignableFrom(client.getClass())){
                hasTcpClient = true;
            }
        }

        // A TCP session is added only if none exists yet and the new data carries an IP address.
        if(!hasTcpClient && deviceTransmit.getIP() != null && !"".equals(deviceTransmit.getIP())){
            Logger.i("TransmitManager 发现本地IP地址，新建TCP连接");
            TransmitSession session = new TcpSocketClient(context, deviceTransmit.getDeviceUID(), deviceTransmit.getIP(), deviceTransmit.getPort(), true, callback);
            addClient(session);
            session.connect();
            return true;
        }
        return true;
    }

    private byte[] prependSequence(byte[] origin) {
        // Prefixes a two-byte little-endian sequence number: dataSeq 258 gives the bytes 0x02 0x01
        // before the payload, and null gives 0x00 0x00. Values beyond 16 bits keep only their low
        // 16 bits.
        ByteBuffer buffer = ByteBuffer.allocate(origin.length + 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) (dataSeq == null ? 0:dataSeq));
        buffer.put(origin);
        return buffer.array();
    }

    public boolean sendData(byte[] sdata){
		if(sdata == null){
            Logger.e("sendData originData == null");
			return false;
		}
		byte[] data;
        // Without a Packet from setPacket, data is encoded by the reflected method, with the
        // sequence prefix and getKey, when the auth and WAN flags are both set; otherwise it goes
        // out unchanged. An encoding exception makes the call return false without caching
        // anything.
        if (null == encryptor) {
            Logger.i("sendData " + device.getDeviceUID() + " authFlag:" + device.getAuthFlag());
            Logger.i("originData: " + HexByteConver.byte2HexStr(sdata));
            if (device.getAuthFlag() != null && device.getWanFlag() != null
                    && encodeMethod != null) {
                try {
                    data = (byte[]) encodeMethod.invoke(null,
                            prependSequence(sdata), getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                    return false;
                }
            } else {
                data = sdata;
            }
        } else {
            Logger.i("sendData " + encryptor.getClass().getSimpleName() + " " + device.getDeviceUID() + " authFlag:" + device.getAuthFlag());
            byte[] originData = sdata;
            // With a Packet set, only an exact EncyptParse instance gets the sequence prefix;
            // subclasses and other encoders receive the raw bytes.
            if (encryptor.getClass().equals(EncyptParse.class)) {
                originData = prependSequence(sdata);
            }
            Logger.i("originData: " + HexByteConver.byte2HexStr(originData));
            data = this.encryptor.encode(originData, this);
        }

        TransmitSession mqttClient = null, tcpClient = null;

        // When several sessions match, the last one in HashSet iteration order is used, and a TCP
        // candidate must also report online.
        for (TransmitSession client : clients) {
            if (client.getState() == 4)
                mqttClient = client;
            if (client.getState() == 1 && client.isOnline() != null && client.isOnline())
                tcpClient = client;
        }

        boolean success = false;
        // Delivery order is the MQTT session, then the TCP session, each only when isListenerEmpty
        // returns true, and then the broker fallback.
        if (mqttClient != null && mqttClient.isListenerEmpty()) {
            mqttClient.bind(data);
            success = true;
            Logger.i("sendData only use mqtt");
        }
        else if (tcpClient != null && tcpClient.isListenerEmpty()) {
            tcpClient.bind(data);
            success = true;
            Logger.i("sendData  use " + tcpClient.getClass().getSimpleName());
        }
        // sent through the broker as well, but still counted as not delivered
        else if (mqttClient != null && ((BrokerConnectionGetter) mqttClient).isBrokerConnect()) {
            mqttClient.bind(data);
            Logger.i("sendData device mqtt not online，send too!");
        }
        else {
            Logger.i("sendData fail not online");
            //需要将需要发送的数据缓存
        }
        // Undelivered data is cached so that the next online change can flush it; a delivered send
        // sets justSent.
        if (!success)
            cachePacket(data);
        else
            justSent = true;

        // A send with no sessions also starts connecting, so a later online change can flush the
        // cached packet.
        if(clients.isEmpty()) {
            connectClients();
        }

        return success;
	}

	public boolean disconnectDevice(){
		Logger.i("disconnectDevice " + device.getDeviceName());
		for (TransmitSession client : clients) {
            client.disconnect();
        }
        clients.clear();
        // Resetting to null makes the next known aggregate state count as a change, so listeners
        // are notified again after reconnecting.
        online = null;
		return true;
	}

    private boolean onClientStatusChanged(TransmitSession client, boolean status) {
        boolean changed = false;
        Boolean newStatus = computeOnlineStatus();
        Logger.i("onConnectedSuccess " + client.getDeviceUid() + " " + client.getClass().getSimpleName() + " connect status " + status);
        Logger.i("onTransmitClientOnlineChange " + this.toString());

        // An unknown aggregate leaves online untouched and reports no change.
        if (newStatus == null) {
            Logger.i("onConnectedSuccess newStatus == null,not all status has return");
        }
        else if (newStatus != this.online){
            online = newStatus;
            changed = true;
            if (online) {
                removeExpiredPackets();
                // When the state turns online, unexpired cached packets go out in queue order
                // through the session whose report caused the change, and then the queue is
                // emptied.
                for (TimedPacket packet : pendingPackets) {
                    client.bind(packet.getData());
                }
                pendingPackets.clear();
            }
            // Incoming sequence tracking restarts on every online or offline change.
            dataSeq = null;
        }
        return changed;
    }

    public void notifyDeviceDeleted() {
        final HashSet<TransmitManagerListener> listeners = new HashSet<>(TransmitManager2.this.listeners);
        listeners.addAll(externalListeners);
        HanderManager.sHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator itor = listeners.iterator();
                while (itor.hasNext()) {
                    ((TransmitManagerListener) itor.next()).onDeviceDelete(device);
                }
            }
        });
        // Disconnecting runs right away on the calling thread and does not wait for the posted
        // onDeviceDelete callbacks.
        disconnectDevice();
    }

    public void notifyNameChanged() {
        final HashSet<TransmitManagerListener> listeners = new HashSet<>(TransmitManager2.this.listeners);
        listeners.addAll(externalListeners);
        HanderManager.sHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator itor = listeners.iterator();
                while (itor.hasNext()) {
                    ((TransmitManagerListener) itor.next()).onNameChange(device);
                }
            }
        });
    }
}
