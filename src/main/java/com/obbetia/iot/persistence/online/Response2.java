/*
 * Holds a push frame's JSON code and message. PersistenceOnline reloads the device list for codes
 * 0 through 5.
 */
package com.obbetia.iot.persistence.online;

import com.google.gson.annotations.SerializedName;

public class Response2 {
    @SerializedName("code")
    Integer code;
    @SerializedName("msg")
    String msg;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
