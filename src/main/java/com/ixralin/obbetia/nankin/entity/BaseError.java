package com.ixralin.obbetia.nankin.entity;

import org.xutils.db.annotation.Column;

/**
 * One washer fault of washer_errors.db (tables cim_error, dd_error, pulsator_error): the fault
 * number the appliance reports, its code, type, description and what to do.
 */
public class BaseError {
    // 故障编号(设备上报值)
    @Column(name = "no")
    int no;
    // 故障代码
    @Column(name = "err_code")
    String errCode;
    // 故障类型
    @Column(name = "err_type")
    String errType;
    // 故障描述
    @Column(name = "description")
    String description;
    // 处理方法
    @Column(name = "method")
    String method;

    public String getErrCode() {
        return errCode;
    }

    public String getErrType() {
        return errType;
    }

    public String getDescription() {
        return description;
    }

    public String getMethod() {
        return method;
    }
}
