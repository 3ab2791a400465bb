package com.ixralin.obbetia.nankin.config;

import com.ixralin.obbetia.nankin.entity.ErrorCode;

/**
 * 全局状态: 登录、刷新和网络标志，以及 errorCode.xml 的错误码表
 */
public class IConstants {
    // 是否已登录
    public static boolean IsLogin = false;
    // 登录是否已过期
    public static boolean IsLoginExpired = false;
    // 设备列表是否需要重新加载
    public static boolean IsRefresh = false;
    // 网络是否可用; only the connectivity receivers change it, so it starts as connected
    public static boolean isNetWorkConnected = true;
    // 错误码表, set by LibApplication from assets/errorCode.xml
    public static ErrorCode errors;
}
