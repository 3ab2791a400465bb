/*
 * Integer result codes: 0 means success, 10 to 17 cover general, request, data, timeout, session
 * and token failures, and 50 and 51 are the two outcomes of adding a device and then fetching the
 * list.
 */
package com.obbetia.core;

public class ErrorCode {
    public final static int Success = 0;//无错误
    public final static int ERROR = 10;//普通错误
    public final static int REQUEST_FAIL = 11;    //请求失败
    public final static int DATA_ERROR= 12;    //数据错误
    public final static int TIME_OUT = 13;    //请求超时
    /** 请求ID相同 */
    public final static int REQUEST_ID_FAIL = 14;
    /** 被服务器强制关闭 */
    public final static int CLOSE_BY_SERVER = 15;//被服务器强制关闭
    /** 未登录 */
    public final static int NOT_LOGIN = 16;    //未登录

    public final static int TOKEN_INVAILD = 17;

    public  final static int ADD_DEVICE_OK_WAIT_FOR_GETLIST = 50; //设备添加成功等待获取列表
    public  final static int ADD_DEVICE_OK_GETLIST_FAIL = 51; //设备添加成功但获取列表失败

}
