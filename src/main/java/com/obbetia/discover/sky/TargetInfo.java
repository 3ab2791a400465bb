/*
 * Holds the attributes of one discovered device and converts them to and from a byte packet made
 * of the header bytes 0xBE and 0x02 followed by id, length and value records. decode checks the
 * two header bytes, then loops over the records, switching on the SKY_PROT_ATTR id to call the
 * matching setter. It skips ids it cannot map and stops at the STOP id, at a truncated record or
 * at the buffer limit. toBytes writes the same header and a fixed sequence of records into a
 * 256-byte buffer, adding the optional Integer fields only when they are non-null. The setters
 * return this so they can be chained, as main does when it sends a sample through both methods.
 */
package com.obbetia.discover.sky;

import com.obbetia.core.SKY_PROT_ATTR;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class TargetInfo {

    /**
     * Required first byte of every packet; decode returns null when the first byte differs.
     */
    public static final byte HEADER_MAGIC = (byte) 0XBE;
    /**
     * Required second byte; decode returns null when it differs, so packets of other kinds are
     * dropped before any record is read.
     */
    public static final byte HEADER_SUBTYPE = (byte) 0X02;

    public String getModel() {
        return model;
    }

    public TargetInfo setModel(String model) {
        this.model = model;
        return this;
    }

    public byte getFirst() {
        return first;
    }

    public TargetInfo setFirst(byte first) {
        this.first = first;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TargetInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getProtocol() {
        return protocol;
    }

    public TargetInfo setProtocol(int protocol) {
        this.protocol = protocol;
        return this;
    }

    private String model;
    private byte first;
    private boolean enabled = false;
    private int protocol;
    /**
     * decode never fills ip, so a decoded target keeps null here unless setIp is called.
     */
    private String ip;
    /**
     * Defaults to 1998; decode never sets the port, so every decoded target reports 1998 until
     * setPort is called.
     */
    private int port = 1998;
    private String uid;
    private String type;
    private String name;

    /**
     * The optional attributes use null to mean absent, and toBytes writes a record for each one
     * only when it is non-null.
     */
    private Integer brand;
    private Integer firmVer;
    private Integer wan;
    private Integer bind;
    private Integer tcpRemain;
    private Integer protVer;

    public String getIp() {
        return ip;
    }

    public TargetInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public int getPort() {
        return port;
    }

    public TargetInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public TargetInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getType() {
        return type;
    }

    public TargetInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public TargetInfo setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getBrand() {
        return brand;
    }

    public TargetInfo setBrand(Integer brand) {
        this.brand = brand;
        return this;
    }

    public Integer getFirmVer() {
        return firmVer;
    }

    public TargetInfo setFirmVer(Integer firmVer) {
        this.firmVer = firmVer;
        return this;
    }

    public Integer getWan() {
        return wan;
    }

    public TargetInfo setWan(Integer wan) {
        this.wan = wan;
        return this;
    }

    public Integer getBind() {
        return bind;
    }

    public TargetInfo setBind(Integer bind) {
        this.bind = bind;
        return this;
    }

    public Integer getTcpRemain() {
        return tcpRemain;
    }

    public TargetInfo setTcpRemain(Integer tcpRemain) {
        this.tcpRemain = tcpRemain;
        return this;
    }

    public Integer getProtVer() {
        return protVer;
    }

    public TargetInfo setProtVer(Integer protVer) {
        this.protVer = protVer;
        return this;
    }

    @Override
    public String toString() {
        return "Target{" +
                "targetIP='" + ip + '\'' +
                ", targetPort=" + port +
                ", targetUID='" + uid + '\'' +
                ", targetType='" + type + '\'' +
                ", targetModel='" + model + '\'' +
                ", targetName='" + name + '\'' +
                ", targetProtocol=" + protocol +
                ", first=" + first +
                ", brand=" + brand +
                ", firmVer=" + firmVer +
                ", wan=" + wan +
                ", bind=" + bind +
                ", tcpRemain=" + tcpRemain +
                ", protVer=" + protVer +
                '}';
    }

    /**
     * Reads one packet from the buffer's current position, advancing that position and possibly
     * lowering the limit. It returns null for a wrong header, and otherwise returns a target
     * holding whatever records were read before the loop ended. The buffer must hold at least the
     * two header bytes, or ByteBuffer.get throws BufferUnderflowException.
     */
    public static TargetInfo decode(ByteBuffer buffer) {
        TargetInfo target = new TargetInfo();

        // magic header
        byte magic = buffer.get();
        if (magic != HEADER_MAGIC) {
            Logger.e("包头不是0xBE,丢弃--> " + String.format("%02x", magic));
            return null;
        }

        byte subtype = buffer.get();
        if (subtype != HEADER_SUBTYPE) {
            String msg = "发来的其他功能的广播，丢弃--> " + String.format("%02x", subtype);
            Logger.e(msg);

            return null;
        }

        while (buffer.hasRemaining()) {
            // Masking turns the signed byte into 0..255, so an id byte of 0x90 becomes 144 rather
            // than -112 before the lookup.
            int idOpcode = buffer.get() & 0xFF;
            SKY_PROT_ATTR instanceId = SKY_PROT_ATTR.fromID(idOpcode);
            if (instanceId == SKY_PROT_ATTR.STOP) {
                Logger.i("find end flag,return");
                break;
            }

            // When the id is the last byte there is no length byte to read, so parsing ends and
            // the fields read so far are kept.
            if (!buffer.hasRemaining()) {
                Logger.e("get length fail type id " + idOpcode);
                break;
            }
            int len = buffer.get() & 0xFF;
            // A record that declares more bytes than remain ends the parse, and the partial target
            // is returned instead of reading past the limit.
            if (buffer.remaining() < len) {
                Logger.e("pos:" + buffer.position() + " id:" + idOpcode + " buffer.remaining()<length " + buffer.remaining() + " " + len);
                break;
            }

            // An id with no SKY_PROT_ATTR entry is skipped by moving past its len value bytes, and
            // the loop continues with the next record.
            if (instanceId == null) {
                Logger.e("未找到命令-->" + String.format("%02x", idOpcode) + " " + buffer.position());
                if (buffer.limit() >= buffer.position() + len && len >= 0) {
                    buffer.position(buffer.position() + len);
                    continue;
                } else {
                    Logger.e("position error stop!");
                    return null;
                }
            }

            // An expected length of 0 turns this check off, and a mismatch is only logged, so the
            // record is still decoded.
            if (len != instanceId.getLen() && instanceId.getLen() != 0) {
                Logger.e(instanceId + " length not as desired: " + instanceId.getLen() + " " + len);
            }

            switch (instanceId) {
                // Each of the len bytes is passed to Utils.changByte16toString and the results are
                // joined in order to form the uid.
                case MAC:
                    StringBuffer sb = new StringBuffer();
                    byte[] mac = new byte[len];
                    for (int i = 0; i < len; ++i) {
                        mac[i] = buffer.get();
                        sb.append(Utils.changByte16toString(mac[i], true));
                    }
                    target.setUid(sb.toString());
                    break;
                case TYPE:
                    // Reads a 2-byte id, which is big-endian unless the caller changed the
                    // buffer's order, and stores the name that TARGET_TYPE.ID2Name gives for it.
                    target.setType(TARGET_TYPE.ID2Name(buffer.getShort()));
                    break;
                case MODEL:
                    target.setModel(TARGET_NAME.ID2Name(buffer.getShort()));
                    break;
                case PROTOCOL:
                    // The byte is signed when widened to int, so a wire value of 0xFF is stored as
                    // protocol -1.
                    target.setProtocol(buffer.get());
                    break;
                case NAME: {
                    byte[] names = new byte[len];

                    for (int i = 0; i < len; ++i) {
                        names[i] = buffer.get();
                    }

                    try {
                        // The name uses all len bytes as UTF-8. If the conversion throws, the
                        // exception is logged and name stays unset.
                        target.setName(new String(names, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }
                break;
                case FIRST:
                    target.setFirst(buffer.get());
                    break;
                case BRAND:
                    // The short is kept signed, so 0xFFFF becomes brand -1, while firmVer and
                    // protVer mask to 0..65535.
                    target.setBrand((int) buffer.getShort());
                    break;
                case FIRM_VER:
                    // The mask makes the value unsigned, so 0xFFFF is stored as 65535.
                    target.setFirmVer(buffer.getShort() & 0xFFFF);
                    break;
                case WAN:
                    // The mask keeps one-byte values in 0..255; BIND and TCP below are read the
                    // same way.
                    target.setWan(buffer.get() & 0xFF);
                    break;
                case BIND:
                    target.setBind(buffer.get() & 0xFF);
                    break;
                case TCP:
                    target.setTcpRemain(buffer.get() & 0xFF);
                    break;
                case PROT_VER:
                    target.setProtVer(buffer.getShort() & 0xFFFF);
                    break;
                case LEN:
                    // the packet announces its total length; shrink the readable range to it
                    short limit = buffer.getShort();
                    // A value above the current limit is ignored. Otherwise the buffer narrows,
                    // and bytes past the new limit are never parsed. If the new limit is below the
                    // position, Buffer.limit moves the position to it and the loop ends.
                    if (limit > buffer.limit()) {
                        Logger.e("limit > buffer.limit() " + limit + " " + buffer.limit());
                        break;
                    }
                    buffer.limit(limit);
                    break;
                default:
                    Logger.e(instanceId + " not support!");
                    break;
            }
        }

        // The target is returned even after an early stop, so fields with no record keep their
        // defaults: null, 0, false, or port 1998.
        return target;
    }

    /**
     * Writes the header, then MAC, TYPE, MODEL, PROTOCOL, NAME and FIRST every time, then each
     * optional field that is non-null, and returns only the bytes written. name must be non-null
     * because getBytes is called on it unconditionally. The packet must fit in 256 bytes, or put
     * throws BufferOverflowException.
     */
    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(256);

        bb.put(HEADER_MAGIC);
        bb.put(HEADER_SUBTYPE);

        {
            bb.put(SKY_PROT_ATTR.MAC.getId());
            bb.put(SKY_PROT_ATTR.MAC.getLen());
            // The length byte comes from the attribute table, not from the converted uid, so uid
            // must convert to exactly that many bytes for decode to stay aligned.
            bb.put(HexByteConver.hexStr2Bytes(uid));
        }

        {
            bb.put(SKY_PROT_ATTR.TYPE.getId());
            bb.put(SKY_PROT_ATTR.TYPE.getLen());
            TARGET_TYPE type = TARGET_TYPE.fromName(this.type);
            // A null or unknown type name is written as id 0; MODEL below follows the same rule.
            bb.putShort(type != null ? type.getId() : 0);
        }

        {
            bb.put(SKY_PROT_ATTR.MODEL.getId());
            bb.put(SKY_PROT_ATTR.MODEL.getLen());
            TARGET_NAME name = TARGET_NAME.fromName(this.model);
            bb.putShort(name != null ? name.getId() : 0);
        }

        {
            bb.put(SKY_PROT_ATTR.PROTOCOL.getId());
            bb.put(SKY_PROT_ATTR.PROTOCOL.getLen());
            bb.put((byte) protocol);
        }

        {
            bb.put(SKY_PROT_ATTR.NAME.getId());
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // The length is the real UTF-8 byte count, not a table value; for example, "testuser"
            // is written as 8 followed by 8 bytes.
            bb.put((byte) nameBytes.length);
            bb.put(nameBytes);
        }

        {
            bb.put(SKY_PROT_ATTR.FIRST.getId());
            bb.put(SKY_PROT_ATTR.FIRST.getLen());
            bb.put(first);
        }

        if (brand != null) {
            bb.put(SKY_PROT_ATTR.BRAND.getId());
            bb.put(SKY_PROT_ATTR.BRAND.getLen());
            // shortValue keeps the low 16 bits. decode reads this field back as signed, but reads
            // firmVer and protVer as unsigned.
            bb.putShort(brand.shortValue());
        }

        if (firmVer != null) {
            bb.put(SKY_PROT_ATTR.FIRM_VER.getId());
            bb.put(SKY_PROT_ATTR.FIRM_VER.getLen());
            bb.putShort(firmVer.shortValue());
        }

        if (wan != null) {
            bb.put(SKY_PROT_ATTR.WAN.getId());
            bb.put(SKY_PROT_ATTR.WAN.getLen());
            // byteValue keeps the low 8 bits, which decode masks back to 0..255.
            bb.put(wan.byteValue());
        }

        if (bind != null) {
            bb.put(SKY_PROT_ATTR.BIND.getId());
            bb.put(SKY_PROT_ATTR.BIND.getLen());
            bb.put(bind.byteValue());
        }

        if (tcpRemain != null) {
            bb.put(SKY_PROT_ATTR.TCP.getId());
            bb.put(SKY_PROT_ATTR.TCP.getLen());
            bb.put(tcpRemain.byteValue());
        }

        if (protVer != null) {
            bb.put(SKY_PROT_ATTR.PROT_VER.getId());
            bb.put(SKY_PROT_ATTR.PROT_VER.getLen());
            bb.putShort(protVer.shortValue());
        }

        // flip sets the limit to the number of bytes written, so only the used part of the
        // 256-byte buffer is copied out.
        bb.flip();

        byte[] content = new byte[bb.limit()];
        bb.get(content);

        return content;
    }

    /**
     * Sends a sample target through toBytes and then decode and logs the result. firmVer and
     * protVer are left null, so no records are written for them.
     */
    public static void main(String[] args) {

        TargetInfo target = new TargetInfo();
        target.setUid("abcdef123456")
                .setType(TARGET_TYPE.REFRIGERATOR.getName())
                .setName("testuser")
                .setFirst((byte) 2)
                .setBrand(2)
                .setTcpRemain(1)
                .setWan(0)
                .setBind(1);

        Logger.i(TargetInfo.decode(ByteBuffer.wrap(target.toBytes())));
    }
}
