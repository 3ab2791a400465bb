/*
 * Read-only data from the mark request, filled by Gson from the keys mark, busy_time, free_time
 * and expire_second. SkyPassiveScanAuth reads only the mark, which it encrypts into a share code.
 */
package com.obbetia.iot.auth;

import com.google.gson.annotations.SerializedName;

public class AuthTimingInfo {
    @SerializedName("mark")
    private String mark;

    @SerializedName("busy_time")
    private int busyTime;

    @SerializedName("free_time")
    private int freeTime;

    @SerializedName("expire_second")
    private int expireSecond;

    public int getBusyTime() {
        return busyTime;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public int getExpireSecond() {
        return expireSecond;
    }

    public String getMark() {
        return mark;
    }
}
