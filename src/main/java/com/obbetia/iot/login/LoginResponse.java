/*
 * Gson-mapped reply carrying busy and free times, an expiry in seconds and a client id; each
 * SerializedName binds its field to the snake_case JSON key.
 */
package com.obbetia.iot.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("busy_time")
    private int busyTime;
    @SerializedName("free_time")
    private int freeTime;
    @SerializedName("expire_second")
    private int expireSecond;
    @SerializedName("client_id")
    private String clientId;

    public int getBusyTime() {
        return busyTime;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public int getExpireSecond() {
        return expireSecond;
    }

    public String getClientId() {
        return clientId;
    }
}
