/*
 * Request body for authorizing a user on a device, serialized by Gson under the keys deviceid,
 * uid, tuid, mark and nick. SkyPassiveScanAuth builds one from a decrypted mark, sets tuid to the
 * current user's uid, and posts it. The chainable setters let fields be filled in after
 * construction.
 */
package com.obbetia.iot.auth;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AuthInfo {

    // device id
    @Keep
    @SerializedName("deviceid")
    String deviceid;

    // 添加设备的用户id
    @Keep
    @SerializedName("uid")
    String uid;

    // taker user id
    @Keep
    @SerializedName("tuid")
    String tuid;

    // 标识码
    @Keep
    @SerializedName("mark")
    String mark;

    // 授权用户昵称
    @Keep
    @SerializedName("nick")
    String nick;

    /**
     * nick is not a constructor argument and stays null until setNick is called.
     */
    public AuthInfo(String deviceid, String uid, String tuid, String mark) {
        this.deviceid = deviceid;
        this.uid = uid;
        this.tuid = tuid;
        this.mark = mark;
    }

    @Keep
    public String getDeviceid() {
        return deviceid;
    }

    /**
     * Each setter returns this, so calls chain, for example new AuthInfo(null, null, null,
     * m).setTuid(u).setNick(n).
     */
    @Keep
    public AuthInfo setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        return this;
    }

    @Keep
    public String getUid() {
        return uid;
    }

    @Keep
    public AuthInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Keep
    public String getNick() {
        return nick;
    }

    @Keep
    public AuthInfo setNick(String nick) {
        this.nick = nick;
        return this;
    }

    @Keep
    public String getTuid() {
        return tuid;
    }

    public AuthInfo setTuid(String tuid) {
        this.tuid = tuid;
        return this;
    }

    @Keep
    public String getMark() {
        return mark;
    }

    @Keep
    public AuthInfo setMark(String mark) {
        this.mark = mark;
        return this;
    }

    /**
     * Prints all five fields, nick included; a null field appears as the text null inside quotes.
     */
    @Override
    public String toString() {
        return "AuthInfo{" +
                "deviceid='" + deviceid + '\'' +
                ", uid='" + uid + '\'' +
                ", tuid='" + tuid + '\'' +
                ", mark='" + mark + '\'' +
                ", nick='" + nick + '\'' +
                '}';
    }
}
