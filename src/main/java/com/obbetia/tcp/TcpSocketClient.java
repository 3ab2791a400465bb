/*
 * Keeps a TCP session to one device while a non-mobile network is available, and leaves the socket
 * work to a TcpThread. connect registers a network listener and starts the thread if the network
 * is up; later network changes start or stop the thread, and disconnect undoes both. Outgoing
 * packets pass through sendQueue, which bind fills and the thread drains. Incoming data and
 * online/offline changes go to the PacketProcessor.
 */
package com.obbetia.tcp;

import android.content.Context;

import com.obbetia.core.TransmitInfoInf;
import com.obbetia.core.TransmitInfoSky;
import com.obbetia.transmit.PacketProcessor;
import com.obbetia.transmit.TransmitSession;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.NetworkListener;
import com.obbetia.utils.Utils;

import java.util.LinkedList;
import java.util.Queue;

public class TcpSocketClient implements TransmitSession {

    private Context context;
    private boolean networkAvailable = false;

    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetwork(boolean isOK, int type) {
            // Only a working non-mobile connection keeps the socket thread running; a mobile-only
            // or lost network stops it.
            boolean isNonMobileAndOK = isOK && AndroidUtils.isNonMobile(type);

            Logger.i("TCPSocketClient onNetwork: " + isOK + " type:" + type);
            Logger.i("TCPSocketClient isNonMobileAndOK: " + isNonMobileAndOK);

            if (isNonMobileAndOK) {
                startTcpThread();
            } else {
                stopTcpThread();
            }
        }
    };

    private TcpThread tcpThread;
    String ip;
    int port;
    private String uid;
    boolean heartbeatEnabled = false;
    PacketProcessor transmitListener;
    /**
     * Null until the first report, so the first notifyConnected or notifyDisconnected always
     * reaches the listener; after that, only changes are forwarded.
     */
    private Boolean connected = null;

    Queue<byte[]> sendQueue = new LinkedList<byte[]>();

    public String getUid() {
        return uid;
    }

    public TcpSocketClient(Context context, String uuid, String ip, int port, boolean heartbeat, PacketProcessor listener) {
        this.context = context;
        this.transmitListener = listener;
        this.uid = uuid;
        this.ip = ip;
        this.port = port;
        this.heartbeatEnabled = heartbeat;
    }

    @Override
    public int getState() {
        return 1;
    }

    /**
     * 通知上线
     */
    void notifyConnected() {
        if (connected == null || !connected) {
            connected = true;
            transmitListener.attach(this, true);
        }
    }

    /**
     * 通知离线
     */
    void notifyDisconnected() {
        if (connected == null || connected) {
            connected = false;
            transmitListener.attach(this, false);
        }
    }

    /**
     * start tcp socket thread
     */
    private synchronized void startTcpThread() {
        // Does nothing while a thread is held, so repeated network-up callbacks start only one
        // thread.
        if (tcpThread != null) {
            Logger.i("TCP-->start-->tcpThread != null");
            return;
        }
        Logger.i("TCP-->start-->tcpThread == null" + "-->创建TCPSocket");
        tcpThread = new TcpThread(this);
        tcpThread.start();
    }

    /**
     * stop tcp socket thread
     */
    private synchronized void stopTcpThread() {
        if (tcpThread == null) {
            return;
        }
        // Only signals the thread and does not wait for it; the thread finishes its current wait
        // and reports offline itself.
        tcpThread.stopSocket();
        tcpThread = null;
    }

    boolean started;

    @Override
    public void connect() {
        // The started flag turns repeated connect or disconnect calls into no-ops.
        if (started) {
            return;
        }

        started = true;

        AndroidUtils.addNetworkListener(context, networkListener);
        networkAvailable = AndroidUtils.checkNetwork(context);
        if (networkAvailable) {
            startTcpThread();
        }
    }

    @Override
    public void disconnect() {
        if (!started) {
            return;
        }

        started = false;

        AndroidUtils.removeNetworkListener(context, networkListener);
        stopTcpThread();
    }

    @Override
    public Boolean isOnline() {
        if (tcpThread != null) {
            return connected;
        }
        return false;
    }

    @Override
    public boolean isListenerEmpty() {
        return (tcpThread != null) ? (connected != null ? connected : false) : false;
    }

    @Override
    public void bind(Object obj) {

        // Packets are queued even when offline and are written once the thread connects; an object
        // that is not a byte[] fails the cast.
        if (isOnline() == null || !isOnline()) {
            Logger.e("sendData-->TCP未连接");
        }

        synchronized (sendQueue) {
            sendQueue.offer((byte[]) obj);
        }

    }

    @Override
    public String getDeviceUid() {
        return getUid();
    }

    @Override
    public void setInfo(TransmitInfoInf transmitInfo) {
        if (transmitInfo == null) {
            Logger.e("TCPSocketClient updateTransmitInfo transmitInfo == null");
            return;
        }

        if (!TransmitInfoSky.class.isAssignableFrom(transmitInfo.getClass())) {
            Logger.e("TCPSocketClient updateTransmitInfo not support " + transmitInfo.getClass().getSimpleName());
            return;
        }

        TransmitInfoSky transmitInfoSky = (TransmitInfoSky) transmitInfo;
        if (transmitInfoSky.getIP() != null) {
            if (!Utils.equals(ip, transmitInfoSky.getIP())) {
                ip = transmitInfoSky.getIP();
                // 线程未启动时, 新IP在下次启动时使用
                TcpThread thread = tcpThread;
                if (thread != null) {
                    // A null or unchanged IP does nothing. resetRetry clears the backoff and
                    // interrupts a retry sleep, so the next connect uses the new address at once;
                    // a live connection keeps the old address until it drops.
                    thread.resetRetry();
                }
            }
        }
    }

}
