/*
 * Lists the attributes of a device record, each with a display name, a one-byte id, a length and a
 * flag for whether it belongs to discovery data. The two fromID overloads map a raw id back to its
 * constant and give null for unknown ids.
 */
package com.obbetia.core;

public enum SKY_PROT_ATTR {
    LEN("长度",       255, 2, true),
    STOP("终止",        0, 0, true),
    MAC("MAC",          1, 6, true),
    TYPE("类型",        2, 2, true),
    MODEL("型号",       3, 2, true),
    PROTOCOL("协议",    4, 1, true),
    NAME("名称",        5, 0, true),
    FIRST("首次",       6, 1, true),
    BRAND("品牌",       7, 2, true),
    FIRM_VER("固件版本",8, 2, true),
    WAN("广域网",        9, 1, true),
    BIND("绑定",       10, 1, true),
    TCP("TCP可用",     11, 1, true),
    PROT_VER("协议版本",12, 2, true),
    ENABLE("使能",     254, 0, false),
    IP("IP地址",        253, 0, false),
    PORT("端口",        252, 0, false),
    KEY("密钥",        251, 0, false),
    STORE_FROM("存储位置",250, 0, false),
    ADD("已添加",        249, 0, false);

    /**
     * Stored as a signed byte, so ids above 127 become negative; 255 is held as -1 and 249 as -7.
     */
    private byte id;
    private String name;
    private byte len;
    private boolean isDiscovery;

    public byte getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    SKY_PROT_ATTR(String name, int id, int len, boolean isDiscovery) {
        this.name= name;
        this.id=(byte)id;
        this.len=(byte)len;
        this.isDiscovery=isDiscovery;
    }

    public byte getLen() {
        return len;
    }

    public static SKY_PROT_ATTR fromID(int id) {
        for(SKY_PROT_ATTR e : SKY_PROT_ATTR.values()){
            // Masking with 0xFF compares the unsigned value, so fromID(255) finds LEN even though
            // its stored byte is -1. Java picks this overload for int arguments.
            if ((e.id & 0xFF) == id)
                return e;
        }
        return null;
    }

    public static SKY_PROT_ATTR fromID(byte id){
        for(SKY_PROT_ATTR e : SKY_PROT_ATTR.values()){
            // Compares signed bytes directly, so (byte)0xFF matches LEN while (byte)100 gives
            // null.
            if (e.id == id)
                return e;
        }
        return null;
    }

    public boolean isDiscovery(){
        return isDiscovery;
    }
}
