/*
 * Stand-in for the home appliances the app controls: the Wi-Fi modules (and the control boards
 * behind them) of a drum washer, a fridge and a water purifier on the home LAN, plus a fourth
 * appliance, a fridge fresh from the box that still waits for its Wi-Fi credentials, and two more
 * washers: a drum washer of the CIM board and a pulsator washer. Plain Java,
 * JDK only (the smart-config listener reads each datagram's destination group through libc, with
 * jdk.incubator.foreign). stubs/run starts it inside the loopback-only network namespace:
 *   java --add-modules jdk.incubator.foreign --enable-native-access=ALL-UNNAMED ApplianceStandIn <stubs dir>
 *
 * The appliances (UID = the module's MAC as discovery reports it; type and model as the SDK's
 * TARGET_TYPE / TARGET_NAME names; frame type = byte 3 of its 0x7A7A status frames):
 *
 *   UID           type              model                    frame  address    name    device key
 *   02A0B1C2D301  washingmachine    washingmachineobbetia    0x22   127.0.0.2  滚筒洗衣机  49a6c39a6190b62e
 *   02A0B1C2D302  refrigerator      refrigeratorobbetia      0x23   127.0.0.3  冰箱      7ff0236d387d5977
 *   02A0B1C2D303  waterpurifier     waterpurifierobbetia     0x24   127.0.0.4  净水器     2273356922411775
 *   02A0B1C2D304  refrigerator      refrigeratorobbetia      0x23   127.0.0.5  新冰箱     bffe37f328eef8a8  (unconfigured)
 *   02A0B1C2D305  washingmachine    washingmachineobbetia    0x22   127.0.0.6  阳台洗衣机  b6d78630a47229c6  (CIM layout)
 *   02A0B1C2D306  pulsatorwashingmachine washingmachineobbetia 0x25 127.0.0.7  波轮洗衣机  30da4a93eab8b4d9
 *
 * The device key is the secret the SDK registers for the device when it activates it
 * (iot/bind/SkyActivate): the MD5 hex of the lower-case UID and "_SALT_PLACEHOLDER", characters 8
 * to 24; the module works it out the same way.
 *
 * What each configured appliance does:
 * - Discovery: answers the probe 0xBE 0x01 on UDP 1998 (broadcast or unicast) from its own address
 *   with 0xBE 0x02 and the TLVs of TargetInfo (MAC, type, model, protocol 5 = TCP and MQTT, name,
 *   first, firmware, WAN 3 while its MQTT link is up and 1 otherwise, bind, free TCP slots,
 *   protocol version). Bind is 1 while the cloud has the appliance bound to an account (the module
 *   asks the cloud stand-in's device/getstatus as it answers, at most once a second), else 0;
 *   once bound, first is 0.
 * - TCP on its address, port 1998: frames are plain 0x7A7A frames, or 0xECEC, a little-endian
 *   length and an AES/ECB body (zero-filled to whole blocks) of a 2-byte sequence and the 0x7A7A
 *   frame, under the appliance's own key or the SDK's default key; it answers in the form and key
 *   the request came in. Heartbeats AE 00 00 are echoed.
 * - 0x7A7A frames: 7A 7A, destination, source, total length, model (2), command, protocol version,
 *   software version, fields, CRC-16/MODBUS low byte first. Frames to its frame type: 0xA2 query
 *   and 0xA1 control, both answered with an 0xA3 status frame (destination 0xD5, source its frame
 *   type) built from the state it keeps; control frames change that state. Frames to the Wi-Fi
 *   module (0xD1), command 0xA7 with sub-command 5 (Wi-Fi reset): the module forgets its Wi-Fi,
 *   drops its links, reports itself offline and waits for smart-config again; with sub-command 6
 *   (rename: a length byte, then the name in UTF-8): the module takes the name, tells the cloud
 *   stand-in (smartdevice/rename, with its key), reports it in discovery and answers 0xA8
 *   sub-command 6 with it. Frames with a bad CRC, an unreadable body or
 *   another destination are dropped.
 * - MQTT 3.1.1 (mosquitto at 127.0.0.1:12801): subscribes nodes/<uid>/cmd, answers on
 *   nodes/<uid>/status, publishes "on" (retained) to nodes/<uid>/alive, with "off" as its will.
 * - Status layouts (byte offsets in the frame): the app's entity/*Model.getModel and the SDK's
 *   iot/state decoders read them.
 *   Fridge, 29 bytes: 10 child lock, 11 cold room on, 12 variable room on, 13 freezer on,
 *     14 mode, 15-17 set temperatures +100 (cold, variable, freezer), 18-22 temperatures +100
 *     (cold, variable, freezer, evaporator, ambient), 23 fault, 24 frappe, 25 compressor gear,
 *     26 fan gear. Control (0xA1) fields from byte 10: child lock, the three room switches, mode,
 *     the three set temperatures +100, frappe; or 0xAA, item, value (one item at a time).
 *   Drum washer (the DD layout), 30 bytes: 10 run status, 11 program, 12-15 option flags (door
 *     closed = bit 3 and child lock = bit 4 of byte 13), 16 appointment hour, 17 temperature |
 *     rinses << 4, 18 spin speed, 20-21 total time (h, min), 22-23 time left, 24 test runs,
 *     25 fault. Control fields from byte 10 are bytes 10-18 of that layout (the door bit stays as
 *     the door is), then byte 20 a command: 0x3F power on (run status 1), 0x40 power off (0),
 *     0x41 start (6 washing, 3 with an appointment), 0x42 pause (2).
 *   CIM drum washer (its fault in byte 17) and pulsator washer (its fault in byte 29): see the
 *   classes WasherCIM and PulsatorWasher.
 *   Water purifier, 37 bytes: 10 power (2 on, 1 off), 11 flush, 12 outlet temperature, 13-20
 *     filter days used / left (two filters, high byte first), 21-22 outlet TDS, 23-24 inlet TDS,
 *     25 fault bits, 26 no water, 27 tank full, 28 child mode, 29 water regulation, 30 set
 *     temperature. Control fields from byte 10: power, flush, outlet temperature, water
 *     regulation, child mode, fault reset.
 * - The unconfigured fridge listens for smart-config on UDP 1988: the payload length comes as a
 *   datagram to 239.96.13.(length-1), every two payload bytes as the last two octets of a datagram
 *   to 239.(16 + index/2 % 16).b0.b1 whose size (8 + index/32*16) gives the rest of the index. The
 *   payload is AES/ECB under the smart-config key over 0x78, 0x00, ssid length, ssid, 0x01,
 *   password length, password. Once it has them it joins the network: it answers discovery with
 *   first = 1 until it is bound, and opens TCP and MQTT like the others.
 * - What happens to an appliance in the home, told through files in the stubs dir (looked at every
 *   100 ms): <UID>.fault holding a number makes that the appliance's fault byte from then on (the
 *   fridge's byte 23, the washer's byte 25, the purifier's fault bits in byte 25; 0 clears it), and
 *   the file is taken away once read; the appliance then sends its status frame unasked, in the
 *   form and key of its last request, on its TCP links and its MQTT status topic.
 *   <UID>.factory restores the state it had when it left the factory (its settings and no fault),
 *   and is taken away; while <UID>.unplugged exists the appliance is off the mains: its links
 *   drop, it says "off" on its alive topic and answers nothing, until the file goes. While
 *   <UID>.silent exists its control board answers nothing (queries and control frames go
 *   unanswered and change nothing) while its Wi-Fi module stays online.
 * State lives in memory for the life of the process; the log goes to stdout.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jdk.incubator.foreign.CLinker;
import jdk.incubator.foreign.FunctionDescriptor;
import jdk.incubator.foreign.MemoryAccess;
import jdk.incubator.foreign.MemoryAddress;
import jdk.incubator.foreign.MemorySegment;
import jdk.incubator.foreign.ResourceScope;
import jdk.incubator.foreign.SymbolLookup;

public class ApplianceStandIn {
    static final int PORT = 1998;
    static final int CONFIG_PORT = 1988;
    static final String BROKER_HOST = "127.0.0.1";
    static final int BROKER_PORT = 12801;
    /** The SDK's default transport key (TransmitManager2, SkyEncypt). */
    static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
    /** The key of the smart-config payload (SkyConfigImp). */
    static final String CONFIG_KEY = "REPLACE_WITH_KEY";
    static final byte APP = (byte) 0xD5;
    static final byte WIFI_MODULE = (byte) 0xD1;
    /** The cloud's smart-home service (the cloud stand-in), which modules tell and ask about themselves. */
    static final String CLOUD = "http://hci.app.devicecloud.example/shv2/account/v1/";

    static final Appliance[] APPLIANCES = {
            new Washer("02A0B1C2D301", "127.0.0.2", "滚筒洗衣机", true),
            new Fridge("02A0B1C2D302", "127.0.0.3", "冰箱", true),
            new Purifier("02A0B1C2D303", "127.0.0.4", "净水器", true),
            new Fridge("02A0B1C2D304", "127.0.0.5", "新冰箱", false),
            new WasherCIM("02A0B1C2D305", "127.0.0.6", "阳台洗衣机", true),
            new PulsatorWasher("02A0B1C2D306", "127.0.0.7", "波轮洗衣机", true),
    };

    public static void main(String[] args) throws Throwable {
        log("appliance stand-in starting" + (args.length > 0 ? ", stubs dir " + args[0] : ""));
        File home = new File(args.length > 0 ? args[0] : ".");
        for (Appliance a : APPLIANCES) {
            a.replySocket = new DatagramSocket(new InetSocketAddress(a.address, 0));
        }
        DatagramSocket discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.setBroadcast(true);
        discovery.bind(new InetSocketAddress(PORT));
        thread("discovery", () -> answerProbes(discovery));
        GroupReceiver config = new GroupReceiver(CONFIG_PORT);
        thread("smart-config", () -> listenForConfig(config));
        for (Appliance a : APPLIANCES) {
            a.factory = a.status.clone();
            if (a.configured) {
                a.comeUp();
            }
        }
        thread("home", () -> watchHome(home));
        Thread.currentThread().join();
    }

    /** Faults, mains plugs and silent boards, as the files in the stubs dir tell them. */
    static void watchHome(File home) {
        while (true) {
            for (Appliance a : APPLIANCES) {
                File fault = new File(home, a.uid + ".fault");
                if (fault.exists()) {
                    try {
                        a.reportFault(Integer.parseInt(new String(Files.readAllBytes(fault.toPath()), StandardCharsets.UTF_8).trim()));
                    } catch (IOException | NumberFormatException e) {
                        log(a.uid + " fault file unreadable: " + e);
                    }
                    fault.delete();
                }
                boolean silent = new File(home, a.uid + ".silent").exists();
                if (silent != a.silent) {
                    a.silent = silent;
                    log(a.uid + " control board " + (silent ? "stops answering" : "answers again"));
                }
                File factory = new File(home, a.uid + ".factory");
                if (factory.exists()) {
                    synchronized (a) {
                        System.arraycopy(a.factory, 0, a.status, 0, a.status.length);
                    }
                    log(a.uid + " back to its factory settings");
                    factory.delete();
                }
                boolean unplugged = new File(home, a.uid + ".unplugged").exists();
                try {
                    if (unplugged && a.isUp()) {
                        a.unplug();
                    } else if (!unplugged && a.unplugged) {
                        a.plugIn();
                    }
                } catch (IOException e) {
                    log(a.uid + " cannot come up: " + e);
                }
            }
            sleep(100);
        }
    }

    // ---------------------------------------------------------------- discovery

    static void answerProbes(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (true) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                log("discovery socket: " + e);
                return;
            }
            if (p.getLength() < 2 || buffer[0] != (byte) 0xBE || buffer[1] != 0x01) {
                continue;
            }
            for (Appliance a : APPLIANCES) {
                if (!a.isUp()) {
                    continue;
                }
                byte[] reply = a.targetInfo();
                try {
                    a.replySocket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                } catch (IOException e) {
                    log(a.uid + " discovery reply: " + e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- smart-config

    static void listenForConfig(GroupReceiver receiver) {
        byte[] group = new byte[4];
        int length = -1;
        byte[] payload = null;
        boolean[] seen = null;
        while (true) {
            int n;
            try {
                n = receiver.receive(group);
            } catch (Throwable e) {
                log("smart-config socket: " + e);
                return;
            }
            int o1 = group[1] & 0xff, o2 = group[2] & 0xff, o3 = group[3] & 0xff;
            if ((group[0] & 0xff) != 239 || n < 0) {
                continue;
            }
            if (o1 == 96 && o2 == 13) {
                if (o3 + 1 != length) {
                    length = o3 + 1;
                    payload = new byte[length];
                    seen = new boolean[(length + 1) / 2];
                }
                continue;
            }
            if (payload == null || o1 < 16 || o1 > 31 || n < 8) {
                continue;
            }
            int index = (n - 8) / 16 * 32 + 2 * (o1 - 16);
            if (index >= length) {
                continue;
            }
            payload[index] = (byte) o2;
            if (index + 1 < length) {
                payload[index + 1] = (byte) o3;
            }
            seen[index / 2] = true;
            boolean complete = true;
            for (boolean s : seen) {
                complete &= s;
            }
            if (!complete) {
                continue;
            }
            String[] wifi = decodeConfig(payload);
            Arrays.fill(seen, false);
            if (wifi == null) {
                log("smart-config payload unreadable");
                continue;
            }
            for (Appliance a : APPLIANCES) {
                if (!a.configured) {
                    a.configure(wifi[0], wifi[1]);
                }
            }
        }
    }

    /** The SSID and password of a smart-config payload, or null. */
    static String[] decodeConfig(byte[] payload) {
        byte[] plain = aes(Cipher.DECRYPT_MODE, payload, CONFIG_KEY);
        if (plain == null || plain.length < 5 || plain[0] != 0x78 || plain[1] != 0x00) {
            return null;
        }
        int ssidLen = plain[2] & 0xff;
        int at = 3 + ssidLen;
        if (at + 2 > plain.length || plain[at] != 0x01 || at + 2 + (plain[at + 1] & 0xff) > plain.length) {
            return null;
        }
        String ssid = new String(plain, 3, ssidLen, StandardCharsets.UTF_8);
        String password = new String(plain, at + 2, plain[at + 1] & 0xff, StandardCharsets.UTF_8);
        return new String[]{ssid, password};
    }

    // ---------------------------------------------------------------- frames

    static byte[] crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    /** True when data holds a whole 0x7A7A frame whose CRC matches. */
    static boolean validFrame(byte[] data) {
        if (data == null || data.length < 12 || data[0] != 0x7A || data[1] != 0x7A) {
            return false;
        }
        int len = data[4] & 0xff;
        if (len < 12 || len > data.length) {
            return false;
        }
        byte[] crc = crc16(data, 0, len - 2);
        return crc[0] == data[len - 2] && crc[1] == data[len - 1];
    }

    /** AES/ECB without padding, the input filled with zeros to whole blocks; null on failure. */
    static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the frames in a chunk of a TCP stream or an MQTT payload, hands each to the appliance
     * and returns what it answers, in the same envelope. Returns the bytes not yet whole.
     */
    static byte[] serve(Appliance a, byte[] data, ByteArrayOutputStream out) {
        int i = 0;
        while (i < data.length) {
            int left = data.length - i;
            if (left >= 3 && data[i] == (byte) 0xAE && data[i + 1] == 0 && data[i + 2] == 0) {
                out.write(0xAE);
                out.write(0);
                out.write(0);
                i += 3;
            } else if (data[i] == (byte) 0xEC && (left < 2 || data[i + 1] == (byte) 0xEC)) {
                if (left < 4) {
                    break;
                }
                int len = (data[i + 2] & 0xff) | (data[i + 3] & 0xff) << 8;
                if (left < 4 + len) {
                    break;
                }
                byte[] body = Arrays.copyOfRange(data, i + 4, i + 4 + len);
                i += 4 + len;
                for (String key : new String[]{a.key, DEFAULT_KEY}) {
                    byte[] plain = len % 16 == 0 ? aes(Cipher.DECRYPT_MODE, body, key) : null;
                    byte[] frame = plain == null ? null : Arrays.copyOfRange(plain, 2, plain.length);
                    if (validFrame(frame)) {
                        a.replyKey = key;
                        byte[] reply = a.handle(frame);
                        if (reply != null) {
                            seal(a, reply, key, out);
                        }
                        break;
                    }
                }
            } else if (data[i] == 0x7A && (left < 2 || data[i + 1] == 0x7A)) {
                if (left < 5) {
                    break;
                }
                int len = data[i + 4] & 0xff;
                if (len < 12) {
                    i += 2;
                    continue;
                }
                if (left < len) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(data, i, i + len);
                i += len;
                if (validFrame(frame)) {
                    a.replyKey = null;
                    byte[] reply = a.handle(frame);
                    if (reply != null) {
                        out.write(reply, 0, reply.length);
                    }
                }
            } else {
                i++;
            }
        }
        return Arrays.copyOfRange(data, i, data.length);
    }

    /** Writes a frame as 0xECEC, length and the AES body of a sequence number and the frame; plain when key is null. */
    static void seal(Appliance a, byte[] frame, String key, ByteArrayOutputStream out) {
        if (key == null) {
            out.write(frame, 0, frame.length);
            return;
        }
        int seq = a.nextSeq();
        byte[] inner = new byte[frame.length + 2];
        inner[0] = (byte) seq;
        inner[1] = (byte) (seq >> 8);
        System.arraycopy(frame, 0, inner, 2, frame.length);
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, inner, key);
        out.write(0xEC);
        out.write(0xEC);
        out.write(sealed.length);
        out.write(sealed.length >> 8);
        out.write(sealed, 0, sealed.length);
    }

    // ---------------------------------------------------------------- appliances

    abstract static class Appliance {
        final String uid;
        final String address;
        volatile String name;
        final String key;
        final short typeId;
        final short modelId;
        final byte frameType;
        final byte[] status;
        /** The state it left the factory with. */
        byte[] factory;
        /** The status byte that carries its fault. */
        int faultAt;
        /** The key the last request came under (null: plain); frames sent unasked go the same way. */
        volatile String replyKey;
        /** While true its control board neither answers nor obeys (the Wi-Fi module stays online). */
        volatile boolean silent;
        volatile boolean configured;
        volatile boolean unplugged;
        volatile boolean up;
        volatile byte first;
        /** What the cloud last said of its binding, and when it was asked. */
        boolean bound;
        long boundAt;
        DatagramSocket replySocket;
        ServerSocket server;
        final List<Socket> links = new ArrayList<>();
        Mqtt mqtt;
        private int seq;

        Appliance(String uid, String address, String name, boolean configured,
                  int typeId, int modelId, int frameType, int statusLength) {
            this.uid = uid;
            this.address = address;
            this.name = name;
            this.key = md5(uid.toLowerCase() + "_SALT_PLACEHOLDER").substring(8, 24);
            this.configured = configured;
            this.typeId = (short) typeId;
            this.modelId = (short) modelId;
            this.frameType = (byte) frameType;
            this.status = new byte[statusLength];
        }

        boolean isUp() {
            return up;
        }

        synchronized int nextSeq() {
            seq = (seq + 1) & 0xffff;
            return seq;
        }

        /** Joins the network: TCP on its address and the MQTT link. */
        synchronized void comeUp() throws IOException {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(address, PORT));
            server = s;
            up = true;
            mqtt = new Mqtt(this);
            thread(uid + " mqtt", mqtt::run);
            thread(uid + " tcp", () -> accept(s));
            log(uid + " up on " + address + (first == 1 ? " (just configured)" : ""));
        }

        void configure(String ssid, String password) {
            log(uid + " smart-config: joins Wi-Fi \"" + ssid + "\" (password of " + password.length() + " characters)");
            try {
                synchronized (this) {
                    configured = true;
                    first = 1;
                }
                comeUp();
            } catch (IOException e) {
                log(uid + " cannot come up: " + e);
            }
        }

        /** Wi-Fi reset: forgets the network, drops its links and waits for smart-config. */
        void reset() {
            log(uid + " Wi-Fi reset");
            synchronized (this) {
                configured = false;
                first = 0;
            }
            goDown();
        }

        /** Off the mains: drops its links and answers nothing until it is plugged in again. */
        void unplug() {
            log(uid + " unplugged");
            unplugged = true;
            goDown();
        }

        void plugIn() throws IOException {
            log(uid + " plugged in");
            unplugged = false;
            comeUp();
        }

        void goDown() {
            List<Socket> open;
            synchronized (this) {
                up = false;
                open = new ArrayList<>(links);
                links.clear();
            }
            if (mqtt != null) {
                mqtt.close();
            }
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            for (Socket link : open) {
                try {
                    link.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        void accept(ServerSocket s) {
            while (!s.isClosed()) {
                Socket link;
                try {
                    link = s.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (this) {
                    links.add(link);
                }
                log(uid + " tcp link from " + link.getRemoteSocketAddress());
                thread(uid + " link", () -> serveLink(link));
            }
        }

        void serveLink(Socket link) {
            byte[] pending = new byte[0];
            byte[] buffer = new byte[2048];
            try (Socket l = link) {
                InputStream in = l.getInputStream();
                OutputStream out = l.getOutputStream();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    byte[] data = Arrays.copyOf(pending, pending.length + n);
                    System.arraycopy(buffer, 0, data, pending.length, n);
                    ByteArrayOutputStream replies = new ByteArrayOutputStream();
                    pending = serve(this, data, replies);
                    if (replies.size() > 0 && up) {
                        synchronized (l) {
                            out.write(replies.toByteArray());
                            out.flush();
                        }
                    }
                }
            } catch (IOException e) {
                // link closed
            }
            synchronized (this) {
                links.remove(link);
            }
            log(uid + " tcp link closed");
        }

        /** The answer to a whole, checked 0x7A7A frame, or null. */
        byte[] handle(byte[] frame) {
            int len = frame[4] & 0xff;
            byte cmd = frame[7];
            if (frame[2] == WIFI_MODULE && cmd == (byte) 0xA7 && len > 12 && frame[10] == 5) {
                reset();
                return null;
            }
            if (frame[2] == WIFI_MODULE && cmd == (byte) 0xA7 && len > 13 && frame[10] == 6) {
                return rename(frame);
            }
            if (frame[2] != frameType || silent) {
                return null;
            }
            synchronized (this) {
                if (cmd == (byte) 0xA1) {
                    control(Arrays.copyOfRange(frame, 8, len - 2));
                    log(uid + " control " + hex(frame, len));
                } else if (cmd != (byte) 0xA2) {
                    return null;
                }
                return statusFrame();
            }
        }

        /** Takes the name of a rename frame; the answer carries it back. */
        byte[] rename(byte[] frame) {
            int n = frame[11] & 0xff;
            name = new String(frame, 12, n, StandardCharsets.UTF_8);
            log(uid + " renamed \"" + name + "\"");
            cloud("smartdevice/rename", "{\"deviceid\":\"" + uid + "\",\"secret\":\"" + key + "\",\"nick\":\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            byte[] f = new byte[14 + n];
            f[0] = 0x7A;
            f[1] = 0x7A;
            f[2] = APP;
            f[3] = WIFI_MODULE;
            f[4] = (byte) f.length;
            f[7] = (byte) 0xA8;
            f[8] = 1;
            f[9] = 1;
            f[10] = 6;
            f[11] = (byte) n;
            System.arraycopy(frame, 12, f, 12, n);
            System.arraycopy(crc16(f, 0, f.length - 2), 0, f, f.length - 2, 2);
            return f;
        }

        /** Sets the fault code it reports and sends its status frame to the app on each link, unasked. */
        void reportFault(int code) {
            byte[] frame;
            synchronized (this) {
                status[faultAt] = (byte) code;
                frame = statusFrame();
            }
            log(uid + " reports fault " + code);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            seal(this, frame, replyKey, b);
            List<Socket> open;
            synchronized (this) {
                open = new ArrayList<>(links);
            }
            for (Socket link : open) {
                try {
                    synchronized (link) {
                        link.getOutputStream().write(b.toByteArray());
                    }
                } catch (IOException e) {
                    // link closing
                }
            }
            if (mqtt != null && mqtt.connected) {
                try {
                    mqtt.publish("nodes/" + uid + "/status", b.toByteArray(), false);
                } catch (IOException e) {
                    log(uid + " mqtt: " + e.getMessage());
                }
            }
        }

        /** The 0xA3 status frame of the state it keeps; the caller holds its lock. */
        byte[] statusFrame() {
            byte[] f = status.clone();
            f[0] = 0x7A;
            f[1] = 0x7A;
            f[2] = APP;
            f[3] = frameType;
            f[4] = (byte) f.length;
            f[7] = (byte) 0xA3;
            f[8] = 1;
            f[9] = 1;
            System.arraycopy(crc16(f, 0, f.length - 2), 0, f, f.length - 2, 2);
            return f;
        }

        /** Applies control fields; p[0] is byte 8 of the frame. */
        abstract void control(byte[] p);

        byte[] targetInfo() {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(0xBE);
            b.write(0x02);
            b.write(1);
            b.write(6);
            for (int i = 0; i < 12; i += 2) {
                b.write(Integer.parseInt(uid.substring(i, i + 2), 16));
            }
            tlv(b, 2, typeId >> 8, typeId);
            tlv(b, 3, modelId >> 8, modelId);
            tlv(b, 4, 5);
            b.write(5);
            b.write(nameBytes.length);
            b.write(nameBytes, 0, nameBytes.length);
            tlv(b, 6, first);
            tlv(b, 8, 0, 10);
            tlv(b, 9, mqtt != null && mqtt.connected ? 3 : 1);
            tlv(b, 10, bound() ? 1 : 0);
            int free;
            synchronized (this) {
                free = Math.max(0, 4 - links.size());
            }
            tlv(b, 11, free);
            tlv(b, 12, 0, 1);
            return b.toByteArray();
        }

        /**
         * Whether the cloud has it bound to an account, asked at most once a second; once it is,
         * it leaves its first configuration.
         */
        boolean bound() {
            if (System.currentTimeMillis() - boundAt > 1000) {
                String reply = cloud("device/getstatus", "{\"deviceid\":\"" + uid + "\"}");
                bound = reply != null && reply.contains("\"status_code\":3");
                boundAt = System.currentTimeMillis();
            }
            if (bound) {
                first = 0;
            }
            return bound;
        }

        static void tlv(ByteArrayOutputStream b, int id, int... value) {
            b.write(id);
            b.write(value.length);
            for (int v : value) {
                b.write(v);
            }
        }
    }

    static class Fridge extends Appliance {
        Fridge(String uid, String address, String name, boolean configured) {
            super(uid, address, name, configured, 0x12, 0x1201, 0x23, 29);
            faultAt = 23;
            byte[] s = status;
            s[11] = 1;
            s[12] = 1;
            s[13] = 1;
            s[14] = 1;
            s[15] = 104;
            s[16] = 95;
            s[17] = 82;
            s[18] = 105;
            s[19] = 97;
            s[20] = 83;
            s[21] = 80;
            s[22] = 125;
            s[25] = 2;
            s[26] = 1;
        }

        @Override
        void control(byte[] p) {
            if (p.length < 5) {
                return;
            }
            if (p[2] == (byte) 0xAA) {
                int item = p[3];
                int at = item >= 1 && item <= 7 ? 9 + item : item == 0x0d ? 14 : -1;
                if (at > 0) {
                    status[at] = p[4];
                }
                return;
            }
            if (p.length < 11) {
                return;
            }
            System.arraycopy(p, 2, status, 10, 8);
            status[24] = p[10];
        }
    }

    static class Washer extends Appliance {
        Washer(String uid, String address, String name, boolean configured) {
            super(uid, address, name, configured, 0x11, 0x1101, 0x22, 30);
            faultAt = 25;
            byte[] s = status;
            s[11] = 1;
            s[13] = 0x08;
            s[17] = 2 | 2 << 4;
            s[18] = 5;
            s[20] = 1;
            s[21] = 30;
            s[22] = 1;
            s[23] = 30;
        }

        @Override
        void control(byte[] p) {
            if (p.length < 11) {
                return;
            }
            byte door = (byte) (status[13] & 0x08);
            System.arraycopy(p, 2, status, 10, 9);
            status[13] = (byte) (status[13] & ~0x08 | door);
            // the command byte (byte 20 of the frame): power on, power off, start, pause
            switch (p.length > 12 ? p[12] : 0) {
                case 0x3F:
                    status[10] = 1;
                    break;
                case 0x40:
                    status[10] = 0;
                    break;
                case 0x41:
                    status[10] = (byte) ((status[14] & 0x40) != 0 ? 3 : 6);
                    break;
                case 0x42:
                    status[10] = 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A drum washer of the CIM layout (frame type 0x22 as the DD one), 28 bytes: 10 flags, each
     * bit = state - 1 (bit 0 power, 1 running, 2 child lock, 3 silence, 4 door, 5 prewash, 6 soak,
     * 7 anti-wrinkle), 11 program, 12 appointment hour, 13 extra rinses + 1 | rinses << 4, 14
     * temperature | spin speed << 4, 15 soak time | memory << 2 | wash option << 4, 16 run status
     * (0 standby, 1 appointment, 4 washing, 9 paused), 17 fault, 18-19 time left (low byte first),
     * 20 Wi-Fi bit 4, 21 rinse flags | drying << 4, 22 test runs, 23 power-off days | total rinses
     * << 4, 24-25 start time. Control fields from byte 10 carry only what changes, 0 = keep: two
     * bits each (1 off, 2 on) of power, start, child lock, silence; prewash, wash option, memory (1
     * recall, 2 store), anti-wrinkle; program; appointment hour (255 = none); extra rinses | rinses
     * << 4; temperature | speed << 4; soak | power-off days << 4; rinse flags | drying << 4.
     */
    static class WasherCIM extends Appliance {
        WasherCIM(String uid, String address, String name, boolean configured) {
            super(uid, address, name, configured, 0x11, 0x1101, 0x22, 28);
            faultAt = 17;
            byte[] s = status;
            s[11] = 1;
            s[13] = 1 | 2 << 4;
            s[14] = 3 | 3 << 4;
            s[15] = 2 << 4;
            s[18] = 0x18;
            s[19] = 0x15;
            s[20] = 0x10;
            s[23] = 2 << 4;
            s[24] = 0x18;
            s[25] = 0x15;
        }

        /** Sets bit of byte 10 for a two-bit field: 2 sets it, 1 clears it, 0 keeps it. */
        void flag(int field, int bit) {
            if (field != 0) {
                status[10] = (byte) (field == 2 ? status[10] | 1 << bit : status[10] & ~(1 << bit));
            }
        }

        static int nibble(int value, int old) {
            return value != 0 ? value : old;
        }

        @Override
        void control(byte[] p) {
            if (p.length < 10) {
                return;
            }
            int power = p[2] & 3, start = p[2] >> 2 & 3;
            flag(power, 0);
            flag(start, 1);
            flag(p[2] >> 4 & 3, 2);
            flag(p[2] >> 6 & 3, 3);
            flag(p[3] & 3, 5);
            flag(p[3] >> 6 & 3, 7);
            flag(p[8] & 0x0f, 6);
            int memory = p[3] >> 4 & 3;
            int option = nibble(p[3] >> 2 & 3, status[15] >> 4 & 3);
            int memoryState = memory == 1 ? 3 : memory == 2 ? 2 : status[15] >> 2 & 3;
            status[15] = (byte) (status[15] & 3 | memoryState << 2 | option << 4);
            status[11] = (byte) nibble(p[4] & 0xff, status[11] & 0xff);
            if (p[5] != 0) {
                status[12] = (byte) (p[5] == (byte) 255 ? 0 : p[5]);
            }
            int extra = nibble(p[6] & 0x0f, status[13] & 0x0f);
            int rinses = nibble(p[6] >> 4 & 0x0f, status[13] >> 4 & 0x0f);
            status[13] = (byte) (extra | rinses << 4);
            status[14] = (byte) (nibble(p[7] & 0x0f, status[14] & 0x0f) | nibble(p[7] >> 4 & 0x0f, status[14] >> 4 & 0x0f) << 4);
            status[23] = (byte) (nibble(p[8] >> 4 & 0x0f, status[23] & 0x0f) | (rinses + extra - 1) << 4);
            status[21] = (byte) (status[21] & 0x0f | nibble(p[9] >> 4 & 0x0f, status[21] >> 4 & 0x0f) << 4);
            if (power == 1) {
                status[10] &= ~2;
                status[16] = 0;
            } else if (power == 2) {
                status[16] = 0;
            }
            if (start == 2) {
                status[16] = (byte) (status[12] != 0 ? 1 : 4);
            } else if (start == 1) {
                status[16] = 9;
            }
        }
    }

    /**
     * A pulsator washer (frame type 0x25), 36 bytes: 10 run status (1 off, 2 on, 3 paused, 4
     * appointment, 5 running), 11 program, 12 flags (bit 0 keep water, 1 air-dry, 2 child lock, 3
     * fuzzy weighing, 4 auto detergent, 5 auto softener), 13 water flow, 14 water level, 15
     * appointment hours, 16 soak, 17 wash, 18 rinses, 19 spin, 20 detergent | softener << 4, 21
     * process, 22-23 time left (high byte first), 24-27 what is left of soak, wash, rinses, spin, 28
     * stage (0 idle, 1 appointment, 5 washing), 29 fault (low 6 bits), 30-31 total time. Control
     * fields from byte 10 are bytes 10-21 of that layout, where run status 0 keeps the run status,
     * 1 powers off, 2 on, 3 pauses and 5 starts.
     */
    static class PulsatorWasher extends Appliance {
        PulsatorWasher(String uid, String address, String name, boolean configured) {
            super(uid, address, name, configured, 0x25, 0x1101, 0x25, 36);
            faultAt = 29;
            byte[] s = status;
            s[10] = 1;
            s[13] = 1;
            s[14] = 5;
            s[17] = 10;
            s[18] = 2;
            s[19] = 5;
            s[20] = 0x11;
            s[21] = 1;
            s[22] = 0x0A;
            s[23] = (byte) 0x8C;
            s[30] = 0x0A;
            s[31] = (byte) 0x8C;
        }

        @Override
        void control(byte[] p) {
            if (p.length < 14) {
                return;
            }
            byte run = status[10];
            System.arraycopy(p, 3, status, 11, 11);
            switch (p[2]) {
                case 1:
                case 2:
                    status[10] = p[2];
                    status[28] = 0;
                    break;
                case 3:
                    status[10] = 3;
                    break;
                case 5:
                    status[10] = (byte) (status[15] != 0 ? 4 : 5);
                    status[28] = (byte) (status[15] != 0 ? 1 : 5);
                    break;
                default:
                    status[10] = run;
                    break;
            }
        }
    }

    static class Purifier extends Appliance {
        Purifier(String uid, String address, String name, boolean configured) {
            super(uid, address, name, configured, 0x0D, 0x0d01, 0x24, 37);
            faultAt = 25;
            byte[] s = status;
            s[10] = 2;
            s[11] = 1;
            s[12] = 25;
            s[14] = 30;
            s[16] = (byte) 150;
            s[18] = 30;
            s[19] = 1;
            s[20] = 79;
            s[22] = 12;
            s[24] = (byte) 180;
            s[27] = 1;
            s[28] = 1;
            s[30] = 25;
        }

        @Override
        void control(byte[] p) {
            if (p.length < 8) {
                return;
            }
            status[10] = p[2];
            status[11] = p[3];
            status[12] = p[4];
            status[29] = p[5];
            status[28] = p[6];
            if (p[7] != 0) {
                status[25] = 0;
            }
        }
    }

    // ---------------------------------------------------------------- MQTT 3.1.1 client

    /** The appliance's link to the broker: CONNECT, SUBSCRIBE nodes/<uid>/cmd, PUBLISH. */
    static class Mqtt {
        final Appliance a;
        volatile boolean connected;
        volatile boolean closed;
        Socket socket;
        OutputStream out;

        Mqtt(Appliance a) {
            this.a = a;
        }

        void run() {
            while (!closed) {
                try (Socket s = new Socket(BROKER_HOST, BROKER_PORT)) {
                    socket = s;
                    out = s.getOutputStream();
                    InputStream in = s.getInputStream();
                    connect();
                    int type = readPacket(in, null);
                    if (type != 2) {
                        throw new IOException("no CONNACK");
                    }
                    send(0x82, concat(new byte[]{0, 1}, str("nodes/" + a.uid + "/cmd"), new byte[]{0}));
                    publish("nodes/" + a.uid + "/alive", "on".getBytes(StandardCharsets.UTF_8), true);
                    connected = true;
                    log(a.uid + " mqtt connected");
                    thread(a.uid + " mqtt ping", this::ping);
                    byte[][] publish = new byte[2][];
                    while (!closed) {
                        if (readPacket(in, publish) == 3) {
                            onCommand(publish[0], publish[1]);
                        }
                    }
                } catch (IOException e) {
                    if (!closed) {
                        log(a.uid + " mqtt: " + e.getMessage());
                    }
                }
                connected = false;
                sleep(1000);
            }
        }

        void onCommand(byte[] topic, byte[] payload) throws IOException {
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            serve(a, payload, replies);
            if (replies.size() > 0 && a.isUp()) {
                publish("nodes/" + a.uid + "/status", replies.toByteArray(), false);
            }
        }

        void ping() {
            while (connected && !closed) {
                sleep(20000);
                try {
                    send(0xC0, new byte[0]);
                } catch (IOException e) {
                    return;
                }
            }
        }

        /** Says "off" on its alive topic and leaves the broker. */
        void close() {
            closed = true;
            try {
                publish("nodes/" + a.uid + "/alive", "off".getBytes(StandardCharsets.UTF_8), true);
                send(0xE0, new byte[0]);
                socket.close();
            } catch (IOException | RuntimeException e) {
                // link already gone
            }
            connected = false;
        }

        void connect() throws IOException {
            String id = "appliance-" + a.uid;
            // clean session, will flag, will retain; keep-alive 60 s
            byte[] header = concat(str("MQTT"), new byte[]{4, 0x26, 0, 60});
            send(0x10, concat(header, str(id), str("nodes/" + a.uid + "/alive"), str("off")));
        }

        void publish(String topic, byte[] payload, boolean retain) throws IOException {
            send(0x30 | (retain ? 1 : 0), concat(str(topic), payload));
        }

        synchronized void send(int first, byte[] body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(first);
            int len = body.length;
            do {
                int digit = len % 128;
                len /= 128;
                b.write(len > 0 ? digit | 0x80 : digit);
            } while (len > 0);
            b.write(body, 0, body.length);
            out.write(b.toByteArray());
            out.flush();
        }

        /** Reads one packet and returns its type; a PUBLISH fills topic and payload. */
        int readPacket(InputStream in, byte[][] publish) throws IOException {
            int first = in.read();
            if (first < 0) {
                throw new IOException("broker closed the link");
            }
            int len = 0;
            int shift = 0;
            int digit;
            do {
                digit = in.read();
                if (digit < 0) {
                    throw new IOException("broker closed the link");
                }
                len |= (digit & 0x7f) << shift;
                shift += 7;
            } while ((digit & 0x80) != 0);
            byte[] body = in.readNBytes(len);
            if (body.length < len) {
                throw new IOException("broker closed the link");
            }
            int type = first >> 4;
            if (type == 3 && publish != null) {
                int topicLen = (body[0] & 0xff) << 8 | body[1] & 0xff;
                int at = 2 + topicLen;
                int qos = first >> 1 & 3;
                if (qos > 0) {
                    // acknowledged as QoS 1; the subscription asks for QoS 0
                    send(0x40, new byte[]{body[at], body[at + 1]});
                    at += 2;
                }
                publish[0] = Arrays.copyOfRange(body, 2, 2 + topicLen);
                publish[1] = Arrays.copyOfRange(body, at, body.length);
            }
            return type;
        }

        static byte[] str(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            return concat(new byte[]{(byte) (b.length >> 8), (byte) b.length}, b);
        }

        static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                b.write(p, 0, p.length);
            }
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- group datagrams through libc

    /**
     * A UDP socket on a port of every address that reports the destination address of each
     * datagram (IP_PKTINFO with recvmsg); the JDK's sockets tell only the source.
     */
    static class GroupReceiver {
        private static final int AF_INET = 2, SOCK_DGRAM = 2, SOL_SOCKET = 1, SO_REUSEADDR = 2;
        private static final int IPPROTO_IP = 0, IP_PKTINFO = 8;
        private final MethodHandle recvmsg;
        private final int fd;
        private final MemorySegment buffer, iov, control, msg;

        GroupReceiver(int port) throws Throwable {
            CLinker linker = CLinker.getInstance();
            SymbolLookup libc = CLinker.systemLookup();
            MethodHandle socket = linker.downcallHandle(libc.lookup("socket").get(),
                    MethodType.methodType(int.class, int.class, int.class, int.class),
                    FunctionDescriptor.of(CLinker.C_INT, CLinker.C_INT, CLinker.C_INT, CLinker.C_INT));
            MethodHandle setsockopt = linker.downcallHandle(libc.lookup("setsockopt").get(),
                    MethodType.methodType(int.class, int.class, int.class, int.class, MemoryAddress.class, int.class),
                    FunctionDescriptor.of(CLinker.C_INT, CLinker.C_INT, CLinker.C_INT, CLinker.C_INT, CLinker.C_POINTER, CLinker.C_INT));
            MethodHandle bind = linker.downcallHandle(libc.lookup("bind").get(),
                    MethodType.methodType(int.class, int.class, MemoryAddress.class, int.class),
                    FunctionDescriptor.of(CLinker.C_INT, CLinker.C_INT, CLinker.C_POINTER, CLinker.C_INT));
            recvmsg = linker.downcallHandle(libc.lookup("recvmsg").get(),
                    MethodType.methodType(long.class, int.class, MemoryAddress.class, int.class),
                    FunctionDescriptor.of(CLinker.C_LONG, CLinker.C_INT, CLinker.C_POINTER, CLinker.C_INT));
            ResourceScope scope = ResourceScope.globalScope();
            fd = (int) socket.invokeExact(AF_INET, SOCK_DGRAM, 0);
            MemorySegment one = MemorySegment.allocateNative(4, scope);
            MemoryAccess.setInt(one, 1);
            int r1 = (int) setsockopt.invokeExact(fd, SOL_SOCKET, SO_REUSEADDR, one.address(), 4);
            int r2 = (int) setsockopt.invokeExact(fd, IPPROTO_IP, IP_PKTINFO, one.address(), 4);
            // struct sockaddr_in: family, port (network order), address 0.0.0.0
            MemorySegment address = MemorySegment.allocateNative(16, scope);
            MemoryAccess.setShortAtOffset(address, 0, (short) AF_INET);
            MemoryAccess.setByteAtOffset(address, 2, (byte) (port >> 8));
            MemoryAccess.setByteAtOffset(address, 3, (byte) port);
            int r3 = (int) bind.invokeExact(fd, address.address(), 16);
            if (fd < 0 || r1 != 0 || r2 != 0 || r3 != 0) {
                throw new IOException("cannot listen on UDP " + port);
            }
            buffer = MemorySegment.allocateNative(2048, scope);
            iov = MemorySegment.allocateNative(16, scope);
            MemoryAccess.setAddressAtOffset(iov, 0, buffer.address());
            MemoryAccess.setLongAtOffset(iov, 8, 2048);
            control = MemorySegment.allocateNative(256, scope);
            msg = MemorySegment.allocateNative(56, scope);
        }

        /** Waits for a datagram; puts its destination address into group and returns its size. */
        int receive(byte[] group) throws Throwable {
            // struct msghdr (LP64): name, namelen, iov, iovlen, control, controllen, flags
            msg.fill((byte) 0);
            MemoryAccess.setAddressAtOffset(msg, 16, iov.address());
            MemoryAccess.setLongAtOffset(msg, 24, 1);
            MemoryAccess.setAddressAtOffset(msg, 32, control.address());
            MemoryAccess.setLongAtOffset(msg, 40, 256);
            long n = (long) recvmsg.invokeExact(fd, msg.address(), 0);
            if (n < 0) {
                throw new IOException("recvmsg failed");
            }
            Arrays.fill(group, (byte) 0);
            long controlLength = MemoryAccess.getLongAtOffset(msg, 40);
            // struct cmsghdr: len (8), level (4), type (4), then struct in_pktinfo: ifindex,
            // spec_dst, addr (the destination)
            for (long at = 0; at + 28 <= controlLength; ) {
                long len = MemoryAccess.getLongAtOffset(control, at);
                if (MemoryAccess.getIntAtOffset(control, at + 8) == IPPROTO_IP
                        && MemoryAccess.getIntAtOffset(control, at + 12) == IP_PKTINFO) {
                    for (int i = 0; i < 4; i++) {
                        group[i] = MemoryAccess.getByteAtOffset(control, at + 24 + i);
                    }
                    return (int) n;
                }
                if (len <= 0) {
                    break;
                }
                at += (len + 7) & ~7L;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- helpers

    static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Posts a JSON body to a call of the cloud; its reply, or null when the cloud can't be reached. */
    static String cloud(String call, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CLOUD + call).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            log("cloud " + call + ": " + e);
            return null;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(digest, digest.length).toLowerCase();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
        System.out.flush();
    }
}
