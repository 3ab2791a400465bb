/*
 * Maps one entry of the account's device list reply, which Gson decodes through the ApiResponse
 * type in PersistenceOnline. That class turns each entry into one device. It takes name, type,
 * key, model and channel from info, the uid from deviceid, and auth bits from au and sharenum.
 */
package com.obbetia.iot.persistence.online;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {
    @Expose
    @SerializedName("info")
    private Info info;
    @Expose
    @SerializedName("sharenum")
    private int shareNum = 0;
    @Expose
    @SerializedName("sameip")
    private Boolean sameIp;
    @Expose
    @SerializedName("au")
    private String au;
    public static final String TAU = "tau";
    /**
     * An au equal to this adds bit 2 to the device's auth flags.
     */
    public static final String FAU = "fau";
    @Expose
    @SerializedName("deviceid")
    private String deviceId;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public int getShareNum() {
        return shareNum;
    }

    public Boolean getSameIp() {
        return sameIp;
    }

    public void setSameIp(Boolean sameIp) {
        this.sameIp = sameIp;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "Datum{" +
                "info=" + info +
                ", sameip=" + sameIp +
                ", au='" + au + '\'' +
                ", deviceid='" + deviceId + '\'' +
                ", sharenum=" + shareNum +
                '}';
    }
}
