/*
 * Holds the device description nested under "info" in each device list entry. PersistenceOnline
 * copies nick, type, key and model into a DeviceBuilder. It uses channel to pick the protocol, and
 * type together with subtype to choose the wan value.
 */
package com.obbetia.iot.persistence.online;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info {
    /**
     * Passed to the builder as the device type and also turned into a TARGET_TYPE id, which the
     * wan rule compares against air conditioner and water purifier.
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * An empty subtype on an air conditioner or water purifier, or "-1" on any type, leaves wan
     * null. Every other combination gives wan 4.
     */
    @SerializedName("subtype")
    @Expose
    private String subtype;
    /**
     * Becomes the device name in the built DeviceInf.
     */
    @SerializedName("nick")
    @Expose
    private String nick;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("model")
    @Expose
    private String model;
    /**
     * A "obbetia" prefix selects protocol 5. PersistenceOnline calls startsWith on it, so every
     * entry is expected to carry a channel.
     */
    @SerializedName("channel")
    @Expose
    private String channel;
    /**
     * firm_ver, prot_ver and protocol have no accessors, so only Gson's field reflection fills
     * them, and toString leaves them out.
     */
    @SerializedName("firm_ver")
    @Expose
    private Integer firmVer;
    @SerializedName("chip_os")
    @Expose
    private String chipOs;
    @SerializedName("prot_ver")
    @Expose
    private Integer protVer;
    @SerializedName("wifi")
    @Expose
    private String wifi;
    @SerializedName("protocol")
    @Expose
    private Integer protocol;

    public String getChipOs() {
        return chipOs;
    }

    public void setChipOs(String chipOs) {
        this.chipOs = chipOs;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "Info{" +
                "chipOs='" + chipOs + '\'' +
                ", nick='" + nick + '\'' +
                ", wifi='" + wifi + '\'' +
                ", subtype='" + subtype + '\'' +
                ", model='" + model + '\'' +
                ", type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
