package com.ixralin.obbetia.nankin.entity;

/**
 * Reply of addBindInfo.json; errCode "0" means the binding was stored.
 */
public class DeviceAdd {
    String errCode;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
