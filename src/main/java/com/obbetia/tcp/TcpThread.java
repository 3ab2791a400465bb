/*
 * Runs the connection loop for one TcpSocketClient: connect, exchange data until the link fails,
 * close, back off and retry until stopSocket is called. While connected, this thread writes queued
 * packets and optional heartbeats about every 100 ms. A separate receiver thread reads the socket,
 * drops heartbeat replies and passes other data to the client's PacketProcessor. The volatile
 * connected flag is shared by both threads and by stopSocket, and clearing it from any of them
 * ends the send loop; closeSocket then closes the streams, joins the receiver and reports the
 * client offline.
 */
package com.obbetia.tcp;

import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 此类处理的功能:
 * 1。创建TCP通道
 * 2。建立线程-读取TCP命令将命令片传送事件给service
 * 3。确定是否在线
 * 4。IP改变,重新建立socket
 * 5。socket心跳
 */
class TcpThread extends Thread {

    private TcpSocketClient client;

    private Socket mSocket = null;
    private InetAddress address;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private Thread receiveThread;

    /**
     * Used by sendHeartbeat as the minimum gap between two heartbeats.
     */
    private int connectTimeout = 7 * 1000;
    /**
     * If there is no heartbeat reply or successful reachability probe for this long, sendHeartbeat
     * drops the connection.
     */
    private int heartbeatTimeout = 30 * 1000;
    private int maxRetryDelay = 30 * 1000;
    private volatile boolean connected;            // 判断当前socket是否在线

    /**
     * Whether this connection has already been reported online; reset on each successful connect.
     */
    private boolean notified = false;
    private long lastReceiveTime = 0;
    private long lastHeartbeatTime = 0;
    /**
     * Sent as the heartbeat, and also matched by the receiver against the first three bytes of
     * each read.
     */
    private final byte[] heartbeatPacket = new byte[]{(byte) 0xae, 0x00, 0x00};

    private Boolean receiving = false;
    private final Object receiveLock = new Object();
    private volatile boolean stopRequested = false;

    public TcpThread(TcpSocketClient client) {
        this.client = client;
    }

    public void stopSocket() {
        Logger.i("TCPThread stopSocket");
        // Clearing connected as well ends the send loop and the receiver, so the socket is closed
        // before the outer loop exits.
        stopRequested = true;
        connected = false;
    }

    private boolean connectSocket() {
        try {
            Logger.i("TCP-->RUN-->开始创建socket" + "-->IP=" + client.ip + " port=" + client.port + " uid=" + client.getDeviceUid());

            // The resolved address is kept for the reachability probe in sendHeartbeat.
            address = InetAddress.getByName(client.ip);
            // ip and port are read on each attempt, so an address changed by setInfo takes effect
            // at the next connect.
            mSocket = new Socket(client.ip, client.port);
            // Reads wake every 15 s with SocketTimeoutException, which the receiver treats as no
            // data.
            mSocket.setSoTimeout(15 * 1000);
            outputStream = mSocket.getOutputStream();
            inputStream = mSocket.getInputStream();
            lastReceiveTime = System.currentTimeMillis();
            notified = false;
            return true;
        } catch (Exception e) {
            Logger.e("TCP", "Socket ConnectException--> " + e.toString());
            // Cleans up a socket that was created before a later step failed, so no half-set-up
            // socket stays in mSocket.
            if (mSocket != null) {
                try {
                    if (!mSocket.isInputShutdown()) {
                        mSocket.shutdownInput();
                    }
                    if (!mSocket.isOutputShutdown()) {
                        mSocket.shutdownOutput();
                    }
                } catch (IOException e1) {
                }
                try {
                    if (!mSocket.isClosed()) {
                        mSocket.close();
                    }
                    mSocket = null;
                } catch (IOException e1) {
                }
            }
            return false;
        }
    }

    /**
     * Not reset on a successful connect; only resetRetry clears it, so counting continues across
     * reconnects.
     */
    int failCount = 0;
    int retryDelay = 3 * 1000;

    @Override
    public void run() {
        while (!stopRequested) {
            connected = connectSocket();
            if (!connected) {
                failCount++;
                // Reports offline once, when the count reaches exactly 5.
                if (failCount == 5) {
                    client.notifyDisconnected();
                }
                // The delay grows every sixth failure, starting from 3000 ms: at count 5 it
                // becomes 5500, at 11 it becomes 11000, at 17 it becomes 19500 and at 23 it
                // becomes 31000, after which it stops growing.
                if (retryDelay < maxRetryDelay && failCount % 6 == 5) {
                    retryDelay += failCount * 500;
                }
                try {
                    // An interrupt from resetRetry cuts this wait short, so the next attempt
                    // starts at once with the reset delay.
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted();
                }
                continue;
            }
            startReceive();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // Sends the heartbeat bytes one at a time as TCP urgent data; failures are only
                // printed and do not end the connection.
                mSocket.sendUrgentData(0xae);
                mSocket.sendUrgentData(0x00);
                mSocket.sendUrgentData(0x00);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without heartbeats there is no reply to wait for, so the client is reported online
            // right after connecting.
            if (!client.heartbeatEnabled && !notified) {
                notified = true;
                client.notifyConnected();
            }
            // socket已链接 循环掉线状态
            while (connected) {
                try {
                    byte[] bytes;
                    // Locks the same queue object as bind, so offer and poll never interleave.
                    synchronized (client.sendQueue) {
                        bytes = client.sendQueue.poll();
                    }
                    if (bytes != null) {
                        Logger.i("sendTCP-->" + Utils.getCurrentTime() + "-->UID=" + client.getUid() + " --> " + HexByteConver.byte2HexStr(bytes));
                        writeBytes(bytes);
                    }
                    // Any IOException from a write or a heartbeat lands in the catch below and
                    // ends this connection.
                    if (client.heartbeatEnabled) sendHeartbeat();
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("TCP", "sendTCP-->Exception");
                    connected = false;
                }
            }

            // Reached once connected is cleared by a write error, a heartbeat timeout, the
            // receiver or stopSocket.
            closeSocket();
            failCount++;
            // Growth after a dropped connection stops once the count reaches 42; for example,
            // count 29 adds 29000 ms.
            if (failCount < 42 && failCount % 6 == 5) {
                retryDelay += failCount * 1000;
            }
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clears an interrupt that arrived outside the sleep, so it cannot cut the next wait
            // short.
            interrupted();
        }
        // Final offline report after stopSocket; the client ignores it if the client is already
        // offline.
        client.notifyDisconnected();
    }

    public boolean isSocketConnected() {
        if (mSocket != null) {
            return mSocket.isConnected();
        } else {
            return false;
        }
    }

    private void startReceive() {
        synchronized (receiveLock) {
            if (receiveThread == null) {
                Logger.i("tcp startReceiveMsg");
                receiveThread = new Thread(new ReceiveRunnable());
                receiving = true;
                receiveThread.start();
            }
        }
    }

    private void stopReceive() {
        synchronized (receiveLock) {
            if (receiveThread == null) return;

            Logger.i("tcp stopReceiveMsg");
            receiving = false;
            receiveThread.interrupt();
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            receiveThread = null;
        }
    }

    private void sendHeartbeat() throws IOException {
        long t = System.currentTimeMillis();
        boolean reachable = false;
        // Sends at most one heartbeat per 7 s and probes the host with a 1 s reachability check; a
        // successful probe counts as received traffic.
        if (t - lastHeartbeatTime > connectTimeout) {
            lastHeartbeatTime = t;
            writeBytes(heartbeatPacket);
            if (address.isReachable(1000)) {
                lastReceiveTime = t;
                reachable = true;
            }
        }
        // Example: last traffic at 0 ms, now at 30000 ms and no successful probe in this call, so
        // the connection is marked lost.
        if (t - lastReceiveTime >= heartbeatTimeout && !reachable) {
            connected = false;
            Logger.i("beatHeartCheck isReachable 检测到已经断线,重连");
        }
    }

    private void writeBytes(byte[] bytes) throws IOException {
        if (bytes == null) {
            Logger.e("sendTCP sendMsg null");
            return;
        }
        outputStream.write(bytes);
        outputStream.flush();
    }

    /**
     * close tcp socket
     */
    private void closeSocket() {
        if (mSocket == null) {
            return;
        }
        Logger.i("close socket target:" + client.ip + ":" + client.port);
        // Closing the input stream first makes a blocked read fail, since an interrupt alone does
        // not wake a socket read; only then can stopReceive join the receiver.
        try {
            inputStream.close();
            stopReceive();
        } catch (Exception e) {
        } finally {
            inputStream = null;
        }
        try {
            outputStream.close(); // 关输出流
        } catch (Exception e) {
        } finally {
            outputStream = null;
        }
        try {
            mSocket.close(); // socket关闭
        } catch (Exception e) {
            Logger.e("TCP", "closeSocket-->Exception-->" + e.toString());
        } finally {
            mSocket = null;
        }
        // Repeated calls are harmless, because the client forwards only changes.
        client.notifyDisconnected();
    }

    /**
     * Called from another thread by setInfo; the interrupt wakes a retry sleep.
     */
    public void resetRetry() {
        failCount = 0;
        retryDelay = 3 * 1000;
        interrupt();
    }

    private class ReceiveRunnable implements Runnable {

        @Override
        public void run() {
            byte[] buffer = new byte[1024];

            // Loops on the shared flag, so it ends when either thread or stopSocket clears it.
            while (connected) {
                int count = 0;
                if (inputStream == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Logger.i("ReceiveRunnable is == null");
                    continue;
                }
                try {
                    // A read returns at most 1024 bytes, so one call may hold part of a packet or
                    // several packets.
                    count = inputStream.read(buffer);
                    if (count < 0) {
                        // the device closed the connection
                        connected = false;
                        break;
                    }
                    if (count == 0) {
                        continue;
                    }
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    connected = false;
                    e.printStackTrace();
                    break;
                }
                // Any read marks the client online; the client forwards only the first change.
                client.notifyConnected();
                byte[] received = new byte[count];
                String logStr = "";
                for (int i = 0; i < received.length; i++) {
                    received[i] = buffer[i];
                    logStr += String.format("%02x ", received[i]);
                }

                // 过滤心跳包
                if (count >= 3 && received[0] == (byte) 0xae && received[1] == (byte) 0x00 && received[2] == (byte) 0x00) {
                    if (!notified) {
                        notified = true;
                        client.notifyConnected();
                    }
                    lastReceiveTime = System.currentTimeMillis();
                    continue;
                }

                Logger.i("receiveTCP-->" + Utils.getCurrentTime() + "-->UID = " + client.getUid() + " , count = " + count + "--> " + logStr);
                try {
                    // Exceptions from the processor are printed and do not stop reading.
                    client.transmitListener.process(client, received, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Standalone check that writes one of two fixed 21-byte packets in turn, ten times and 2 s
     * apart, to a fixed host and port.
     */
    public static void sendToggleTest(String[] args) throws IOException, InterruptedException {
        Socket socket = new Socket("192.168.0.101", 1998);
        OutputStream out = socket.getOutputStream();

        boolean trunOnOrOff = false;
        for (int i = 0; i < 10; i++) {
            byte[] data;
            if (trunOnOrOff) {
                byte[] openPacket = new byte[]{(byte) 0xae, 0x00, 0x02, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xbc};
                data = openPacket;
                trunOnOrOff = false;
            } else {
                byte[] closePacket = new byte[]{(byte) 0xae, 0x00, 0x02, 0x10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, (byte) 0xbc};
                data = closePacket;
                trunOnOrOff = true;
            }
            System.out.println("trunOnOrOff:" + trunOnOrOff);
            out.write(data);
            out.flush();

            Thread.sleep(2000);
        }

        out.close();
        socket.close();
    }

}
