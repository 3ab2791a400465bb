package com.obbetia.discover.sky;

import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP discovery channel: sends probes to the devices' discovery port and hands every reply to
 * its listener. Probes go to the host named by the system property "obbetia.discover.host", or to
 * the limited broadcast address when it is not set.
 */
public class ScanDemo {
    public static final int DISCOVER_PORT = 1998;
    public static final String HOST_PROPERTY = "obbetia.discover.host";
    private static final String BROADCAST = "255.255.255.255";

    private DatagramSocket socket;
    private Thread receiver;
    private DatagramListener listener;

    public void setPacketListener(DatagramListener listener) {
        this.listener = listener;
    }

    /** Opens the socket and starts reading replies. */
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (SocketException e) {
            Logger.e(getClass().getSimpleName() + " start fail: " + e.getMessage());
            return;
        }
        final DatagramSocket s = socket;
        receiver = new Thread(getClass().getSimpleName()) {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        s.receive(packet);
                    } catch (Exception e) {
                        break;
                    }
                    DatagramListener l = listener;
                    if (l != null) {
                        l.onPacket(packet);
                    }
                }
            }
        };
        receiver.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Sends the bytes to the discovery port; does nothing before start. */
    public void send(byte[] data) throws Exception {
        DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName(targetHost()), DISCOVER_PORT));
    }

    protected String targetHost() {
        return System.getProperty(HOST_PROPERTY, BROADCAST);
    }

    /** Probes once and prints the replies that arrive within three seconds. */
    public static void main(String[] args) {
        Logger.setLogType(0);
        ScanDemo channel = new ScanDemo();
        probe(channel, channel);
    }

    static void probe(ScanDemo channel, Object name) {
        channel.setPacketListener(new DatagramListener() {
            @Override
            public void onPacket(DatagramPacket packet) {
                Logger.i(packet.getAddress() + " " + HexByteConver.byte2HexStr(packet.getData(), packet.getLength()));
            }
        });
        channel.start();
        try {
            channel.send(new byte[]{TargetInfo.HEADER_MAGIC, (byte) 0x01});
            Thread.sleep(3000);
        } catch (Exception e) {
            Logger.e(name.getClass().getSimpleName() + " " + e.getMessage());
        }
        channel.stop();
    }
}
