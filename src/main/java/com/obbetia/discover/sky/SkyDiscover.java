/*
 * Discovers devices on the local network by sending a short probe over BroadcastDemo and ScanDemo
 * and turning each reply into a DeviceTransmitSky. Replies arrive through DatagramPacketListener.
 * If SkyDiscoveryParser could be loaded, the raw bytes go to it and come back decoded through
 * transmitListener; otherwise parsePacket decodes them inline. handleDiscovery keeps one entry per
 * UID in deviceList and notifies DeviceFoundListener objects for new or changed devices. For
 * devices without bit 2 in their wan value it asks the reflected bind-status getter, whose
 * BindStatusListener may update the bind value and notify again. Channels start when any listener
 * is added or a search runs, and they stop once both listener sets are empty.
 */
package com.obbetia.discover.sky;

import android.content.Context;

import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.discover.DeviceFoundListener;
import com.obbetia.discover.DiscoverChannel;
import com.obbetia.iot.bind.ActivateListener;
import com.obbetia.iot.bind.Activator;
import com.obbetia.iot.base.DeviceBindStatus;
import com.obbetia.iot.base.IDeviceBindStatusGetter;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.encypt.PacketChannel;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.transmit.BufferConsumer;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SkyDiscover implements DiscoverChannel {
    private static final String DISCOVERY_PARSER_CLASS = "com.obbetia.discover.sky.SkyDiscoveryParser";
    public static final String BIND_STATUS_GETTER_CLASS = "com.obbetia.iot.base.DeviceBindStatusGetter";
    public static final String ACTIVATE_CLASS = "com.obbetia.iot.bind.SkyActivate";

    /**
     * Static and set by the constructor when the parser class loads; while it is null, packets are
     * decoded inline.
     */
    private static PacketChannel<PacketWrapper> parser;
    private static SkyDiscover instance;
    private ScanDemo udpChannel;
    private BroadcastDemo broadcastChannel;
    /**
     * Receives buffers the parser has decoded asynchronously; the PacketWrapper carries the source
     * datagram so the sender address can be read.
     */
    private BufferConsumer transmitListener = new BufferConsumer<PacketWrapper>() {
        @Override
        public void accept(PacketWrapper pack, ByteBuffer buffer) {
            TargetInfo target = TargetInfo.decode(buffer);
            if (target == null) {
                return;
            }
            // Without the wrapped datagram, the target is still handled, just without an ip and
            // port.
            if (pack == null || pack.getDatagramPacket() == null) {
                Logger.e("pack == null || pack.getDatagramPacket() == null");
            } else {
                target.setIp(pack.getDatagramPacket().getAddress().toString().trim().substring(1));
                target.setPort(1998);
            }
            handleDiscovery(target);
        }
    };
    private Context context;

    /**
     * transmitListener is a field initializer, so it exists before init is called with it. A
     * missing parser class is only logged and leaves parser null; any other reflection failure is
     * printed and logged.
     */
    private SkyDiscover(Context context) {
        this.context = context;
        String nm = DISCOVERY_PARSER_CLASS;
        try {
            Class<?> init = Class.forName(nm);
            Object i = init.newInstance();
            Method method = init.getMethod("init", BufferConsumer.class);
            method.invoke(i, transmitListener);
            parser = (PacketChannel<PacketWrapper>) i;
            Logger.i("SkyDiscovery " + init.getSimpleName() + " compile include");
        } catch (ClassNotFoundException e) {
            Logger.i("SkyDiscovery " + nm + " not compile include");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        String bsNm = BIND_STATUS_GETTER_CLASS;
        // The getter and the activator may come back null; every use below checks for null first.
        bindStatusGetter = (IDeviceBindStatusGetter) Utils.newInstance(context, bsNm);

        activator = (Activator) Utils.newInstance(context, ACTIVATE_CLASS);
    }

    /**
     * One entry per UID; every access locks the list itself rather than the instance.
     */
    private List<DeviceTransmitSky> deviceList = new ArrayList<>();
    /**
     * Both listener sets are copied under their own lock before callbacks run, so a callback can
     * add or remove listeners.
     */
    private HashSet<DeviceFoundListener> foundListeners = new HashSet<>();
    private HashSet<ConfigDeviceListener> configListeners = new HashSet<>();

    private IDeviceBindStatusGetter bindStatusGetter = null;
    private Activator activator = null;

    private DatagramPacketListener datagramListener = new DatagramPacketListener();

    /**
     * Both channels deliver here. With a parser present, parsePacket returns null and
     * handleDiscovery ignores it, and the parser's callback does the real work later.
     */
    class DatagramPacketListener implements DatagramListener {
        @Override
        public void onPacket(DatagramPacket packet) {
            TargetInfo tg = parsePacket(packet);
            handleDiscovery(tg);
        }
    }

    /**
     * Holds the TargetInfo of one query, so the async reply can rebuild the device from it with
     * the bind value changed.
     */
    private class BindStatusListener implements ResponseListener<DeviceBindStatus, ApiResponse<DeviceBindStatus>> {

        TargetInfo message;

        public BindStatusListener(TargetInfo message) {
            this.message = message;
        }

        @Override
        public void onSuccess(DeviceBindStatus deviceBindStatus, ApiResponse<DeviceBindStatus> response) {
            handleBindStatus(deviceBindStatus, response);
        }

        public void handleBindStatus(DeviceBindStatus deviceBindStatus, ApiResponse<DeviceBindStatus> response) {
            int code = deviceBindStatus.getStatusCode();
            String desc = deviceBindStatus.getStatusDesc();
            Logger.i("getBindStatus onSuccess code:" + code + " " + desc);

            boolean notifyConfigure = false, notifyDevice = false;
            // Status code to bind value: 3 gives 17 and 2 gives 16, both notifying found and
            // config listeners. Code 1 gives 16 and notifies neither here. Any other code leaves
            // bind as it was and notifies both.
            if (code == 3) {
                message.setBind(17);
                notifyConfigure = true;
                notifyDevice = true;
            } else if (code == 2) {
                message.setBind(16);
                notifyConfigure = true;
                notifyDevice = true;
            } else if (code == 1) {
                message.setBind(16);//没激活
                // Activation runs only when the report had no wan value and an activator was
                // loaded. Its callbacks notify config listeners on success and failure alike, and
                // only when getFirst() is 1.
                if (message.getWan() == null && activator != null) {
                    activator.activate(buildDevice(message), new ActivateListener() {
                        @Override
                        public void onActivated(DeviceInf deviceInf) {
                            if (message.getFirst() == 1) {//配置设备流程
                                notifyConfigured(deviceInf);
                            }
                        }

                        @Override
                        public void onActivateFailed(DeviceInf deviceInf) {
                            if (message.getFirst() == 1) {//配置设备流程
                                notifyConfigured(deviceInf);
                            }
                        }
                    });
                }
            } else {
                Logger.e("getBindStatus fail code:" + code + " " + desc);
                notifyConfigure = true;
                notifyDevice = true;
            }

            // Built after setBind, so the notified device carries the new bind value.
            DeviceTransmitSky device = buildDevice(message);
            if (notifyDevice) {//结果返回才求通知
                notifyDeviceFound(device);
            }
            if (notifyConfigure && message.getFirst() == 1) {
                notifyConfigured(device);
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            if (message.getFirst() == 1) {
                DeviceTransmitSky device = buildDevice(message);
                notifyConfigured(device);
            }
            Logger.e("getBindStatus onFail errorCode:" + errorCode + " " + errorMsg);
        }
    }

    /**
     * Copies the set under its lock and calls the listeners after releasing it, so no listener
     * runs while the lock is held.
     */
    private void notifyConfigured(DeviceInf dev) {
        Logger.i("skydiscovery 配置设备完成，设备Type = " + dev.getDeviceType() + " Name = " + dev.getDeviceName() + " UID = " + dev.getDeviceUID());
        HashSet<ConfigDeviceListener> listeners = null;
        Logger.i("mConfigDeviceListeners size: " + configListeners.size());
        synchronized (configListeners) {
            listeners = new HashSet<>(configListeners);
        }
        for (ConfigDeviceListener listener : listeners) {
            listener.onDeviceConfigured(dev);
        }
    }

    /**
     * Returns true as soon as any config listener's checkDevice rejects dev; with no listeners, or
     * with all of them accepting, it returns false.
     */
    private boolean checkConfigListeners(DeviceInf dev) {
        boolean success = true;
        HashSet<ConfigDeviceListener> listeners = null;
        synchronized (configListeners) {
            listeners = new HashSet<>(configListeners);
        }
        for (ConfigDeviceListener listener : listeners) {
            if (!listener.checkDevice(dev)) {
                success = false;
                break;
            }
        }
        return !success;
    }

    /**
     * Synchronized on the instance, so replies from both channels and from the parser are merged
     * one at a time.
     */
    private synchronized void handleDiscovery(TargetInfo message) {
        DeviceTransmitSky device = buildDevice(message);
        if (device == null) {
            return;
        }
        boolean needBind = false, needNotify = true;
        boolean needNotifyConfig = false;


        Integer wan = message.getWan();
        // Example: a wan of 3 has bit 2 set and skips the bind query; a wan of 1 or null needs a
        // query, and the device built here gets auth 8.
        if (wan != null && (message.getWan() & 2) == 2) {//具备外网能力，无需查询绑定状态
            if (message.getFirst() == 1) {//配置流程
                needNotifyConfig = true;//设备在配置状态
            }
        } else {//不具备外网，需通过去服务器查询绑定状态
            needBind = true;
            device.updateAuth(8);
        }

        // Config listeners hear about a configuring device before the list lookup, even if its
        // state is unchanged.
        if (needNotifyConfig) {
            notifyConfigured(device);
        }

        DeviceTransmitSky findDevice = null;

        synchronized (deviceList) {
            for (DeviceTransmitSky info : deviceList) {
                if (device.getDeviceUID().equals(info.getDeviceUID())) {
                    findDevice = info;
                    break;
                }
            }
        }

        if (findDevice != null) {//设备已存在
            // Copying the stored added flag onto the new object keeps it when the entry is
            // replaced below.
            device.updateIsAdd(findDevice.isAdded());//从原对象获取添加于否信息
            // compare is true when the two are equal; a changed device replaces the stored entry,
            // so later compares are against the latest state.
            if (!findDevice.compare(device)) {//判断二者状态是否相等相等则不通知
                Logger.i("skydiscovery 设备已存在,但状态有变: " + message);
                synchronized (deviceList) {
                    int index = deviceList.indexOf(findDevice);
                    // The index is checked because search2 may have cleared the list since the
                    // lookup.
                    if (index >= 0) {
                        deviceList.set(index, device);
                    }
                }
            } else {
                needNotify = false; //状态相同无需通知
            }
            //已存在且没有外网能力时，在配置监听器需要时重新查询绑定状态
            if (needBind) {
                // For a known device, the query repeats only when some config listener's
                // checkDevice returns false.
                if (checkConfigListeners(device) && bindStatusGetter != null) {//配置完成,需更新auth
                    Logger.i("skydiscovery 配置完成,并且auth 需要更新");
                    bindStatusGetter.getBindStatus(message.getUid(), new BindStatusListener(message));
                }
            }
        } else { //设备不存在，加到列表
            // A new device is listed and reported at once, before any bind reply; the reply may
            // report it again with the updated bind value.
            if (needBind && bindStatusGetter != null) {
                Logger.e("wifi module mqtt not connect,need get bind info from server");
                bindStatusGetter.getBindStatus(message.getUid(), new BindStatusListener(message));
            }
            Logger.i("skydiscovery 创建新设备完成: " + message);
            synchronized (deviceList) {
                deviceList.add(device);
            }
        }

        if (!needNotify) {//状态未变时不通知
            return;
        }
        notifyDeviceFound(device);
    }

    private void notifyDeviceFound(DeviceTransmitSky device) {
        HashSet<DeviceFoundListener> listeners = null;
        synchronized (foundListeners) {
            listeners = new HashSet<>(foundListeners);
        }
        for (DeviceFoundListener listener : listeners) {
            listener.onDeviceFound(device);
        }
    }

    /**
     * Returns null when message or uid is null, or when the builder yields another type. A missing
     * name falls back to the model and is written back into message.
     */
    private DeviceTransmitSky buildDevice(TargetInfo message) {
        if (message == null) {
            return null;
        }
        if (message.getName() == null) {
            message.setName(message.getModel());
        }
        String uid = message.getUid();
        if (uid == null) {
            return null;
        }
        DeviceInf dev = DeviceBuilder.newBuilder()
                .wan(message.getWan())
                .version(message.getProtVer())
                .auth(message.getBind())
                .from(DataFrom.Discovery)
                .uid(uid)
                .type(message.getType())
                .name(message.getName())
                .protocol(message.getProtocol())
                .model(message.getModel())
                .ip(message.getIp())
                .port(message.getPort())
                .build();

        if (dev instanceof DeviceTransmitSky) {
            return (DeviceTransmitSky) dev;
        }
        Logger.e("not DeviceTransmitSky!!!");
        return null;
    }

    /**
     * 有解析器时交给解析器异步处理并返回null，否则直接解析数据包
     */
    protected TargetInfo parsePacket(DatagramPacket packet) {
        // Only the first getLength() bytes are used, because the buffer can be longer than what
        // was received; for example, a 1024-byte buffer holding a 40-byte reply decodes just 40
        // bytes.
        byte[] data = packet.getData();
        TargetInfo target = null;
        if (parser != null) {
            PacketWrapper wrapper = new PacketWrapper(packet);
            parser.send(data, packet.getLength(), wrapper);
        } else {
            target = TargetInfo.decode(ByteBuffer.wrap(data, 0, packet.getLength()));
            if (target != null) {
                target.setIp(packet.getAddress().toString().trim().substring(1));
                target.setPort(1998);
            } else {
                Logger.e("target == null");
            }
        }
        return target;
    }

    /**
     * Synchronized, so concurrent first calls still build one instance; the first Context is kept.
     */
    public static synchronized SkyDiscover getInstance(Context context) {
        if (instance == null) {
            instance = new SkyDiscover(context);
        }
        return instance;
    }

    /**
     * Locks foundListeners to serialize start and stop. Each channel is created and started only
     * if it is not already running, so repeated calls reuse running channels.
     */
    private void startChannels() {
        synchronized (foundListeners) {
            if (broadcastChannel == null) {
                broadcastChannel = new BroadcastDemo(this.context);
                broadcastChannel.setPacketListener(datagramListener);
                broadcastChannel.start();
            }
            if (udpChannel == null) {
                udpChannel = new ScanDemo();
                udpChannel.setPacketListener(datagramListener);
                udpChannel.start();
            }
        }
    }

    /**
     * Nulling the fields lets the next startChannels create fresh channels.
     */
    private void stopChannels() {
        synchronized (foundListeners) {
            if (broadcastChannel != null) {
                broadcastChannel.stop();
                broadcastChannel = null;
            }
            if (udpChannel != null) {
                udpChannel.stop();
                udpChannel = null;
            }
        }
    }

    private void sendProbe() throws Exception {
        byte[] data = new byte[]{TargetInfo.HEADER_MAGIC, (byte) 0x01};
        sendBytes(data);
    }

    /**
     * 通过两个通道各发送三次，增加被发现的可能
     */
    private void sendBytes(byte[] data) throws Exception {
        // Needs both channels to be non-null, so callers run startChannels first, as search2 does.
        for (int i = 0; i < 3; i++) {
            broadcastChannel.send(data);
            udpChannel.send(data);
        }
    }

    /**
     * 可选清空设备列表，启动通道并发送探测包
     */
    @Override
    public void search2(boolean clean) {
        // clean empties only this channel's list and does not tell listeners; cleared devices are
        // reported again as new when they next reply.
        if (clean) {
            synchronized (deviceList) {
                deviceList.clear();
            }
        }
        startChannels();
        try {
            sendProbe();
        } catch (Exception e) {
            // A failed send is printed and swallowed, so the caller never sees it.
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void addDeviceListener(DeviceFoundListener listener) {
        // Adding a listener also starts the channels. The current devices are then replayed to it
        // synchronously on the calling thread, outside the list lock, so it starts with everything
        // found so far.
        startChannels();
        synchronized (foundListeners) {
            foundListeners.add(listener);
        }
        List<DeviceInf> currList = null;
        synchronized (deviceList) {
            currList = new ArrayList<>(deviceList);
        }
        for (DeviceInf dev : currList) {
            listener.onDeviceFound(dev);
        }
    }

    @Override
    public synchronized void removeDeviceListener(DeviceFoundListener listener) {
        boolean needStop = false;
        synchronized (foundListeners) {
            foundListeners.remove(listener);
            // Channels stop only when neither found listeners nor config listeners remain.
            if (configListeners.size() == 0 && foundListeners.size() == 0) {
                needStop = true;
            }
        }
        if (needStop) {
            stopChannels();
        }
    }


    public List<DeviceTransmitSky> getDevices() {
        synchronized (deviceList) {
            // Returns a copy taken under the lock.
            return new ArrayList<>(deviceList);
        }
    }

    public synchronized void addConfigListener(ConfigDeviceListener listener) {
        // Config listeners also keep the channels running.
        startChannels();
        synchronized (configListeners) {
            configListeners.add(listener);
        }
    }

    public synchronized void removeConfigListener(ConfigDeviceListener listener) {
        synchronized (configListeners) {
            configListeners.remove(listener);
        }
        // Same stop rule as removeDeviceListener.
        if (configListeners.size() == 0 && foundListeners.size() == 0) {
            stopChannels();
        }
    }
}
