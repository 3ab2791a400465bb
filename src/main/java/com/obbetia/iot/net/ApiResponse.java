package com.obbetia.iot.net;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud's reply: {"code":0,"msg":"...","data":...}. Code 0 is success unless a subclass says
 * otherwise through isCodeOK.
 */
public class ApiResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    protected boolean isCodeOK() {
        return code == 0;
    }
}
