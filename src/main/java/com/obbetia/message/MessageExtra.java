/*
 * Optional detail attached to a message: an action, cname, pname, device and keyword, or a device
 * with an error code. Each constructor sets only its own fields and leaves the rest null. The
 * serialized names match the field names.
 */
package com.obbetia.message;

import com.google.gson.annotations.SerializedName;

public class MessageExtra {
    public MessageExtra(String action) {
        this.action = action;
    }

    public MessageExtra(String device, Integer errorCode) {
        this.device = device;
        this.errorCode = errorCode;
    }

    public MessageExtra(String action, String cname, String pname, String device, String keyword) {
        this.action = action;
        this.cname = cname;
        this.pname = pname;
        this.device = device;
        this.keyword = keyword;
    }


    @SerializedName("cname")
    private String cname;

    @SerializedName("pname")
    private String pname;

    @SerializedName("device")
    private String device;

    @SerializedName("action")
    private String action;

    @SerializedName("keyword")
    private String keyword;

    /**
     * Kept as an Integer so that an extra without an error reports null rather than 0, and
     * Message2.getErrorCode passes that value through.
     */
    @SerializedName("errorCode")
    private Integer errorCode = null;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getAction() {
        return action;
    }

    public String getCname() {
        return cname;
    }

    public String getPname() {
        return pname;
    }

    public String getDevice() {
        return device;
    }

    public String getKeyword() {
        return keyword;
    }
}
