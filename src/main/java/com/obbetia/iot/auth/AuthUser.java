/*
 * Read-only record of one user with access to a device, filled by Gson from nick, uid, channel and
 * avatar. SkyPassiveScanAuth logs uid and nick, then passes the list to its listener.
 */
package com.obbetia.iot.auth;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AuthUser {
    @SerializedName("nick")
    private String nick;

    @SerializedName("uid")
    private String uid;

    @SerializedName("channel")
    private String channel;

    @SerializedName("avatar")
    private String avatar;

    @Keep
    public String getNick() {
        return nick;
    }

    @Keep
    public String getUid() {
        return uid;
    }

    @Keep
    public String getChannel() {
        return channel;
    }

    @Keep
    public String getAvatar() {
        return avatar;
    }
}
