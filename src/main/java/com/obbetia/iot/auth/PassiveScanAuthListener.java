package com.obbetia.iot.auth;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

import java.util.List;

/**
 * SkyPassiveScanAuth calls these from its response handlers. onScanCode receives the encoded share
 * code, and onSuccuss for Auth_Req receives the AuthInfo that was sent.
 */
@Keep
public interface PassiveScanAuthListener {
    /**
     * 扫描到对应码时回调,如果是自己控制分享则不会回调。
     *
     * @param mark 扫描结果
     */
    @Keep
    void onScanCode(String mark);

    /**
     * 操作成功回调
     *
     * @param type 一种操作处理
     * @param info 如果是分享操作则info部分值可能有效
     */
    @Keep
    void onSuccuss(PSAuthOperateType type, AuthInfo info);

    /**
     * 操作失败回调
     *
     * @param type  一种操作处理
     * @param errno 发生错误码
     * @param desc  发生错误的描述
     */
    @Keep
    void onFail(PSAuthOperateType type, int errno, String desc);

    /**
     * 回调已授权的用户列表
     *
     * @param dev   设备
     * @param users 已授权的用户列表
     */
    @Keep
    void onAuthUserList(DeviceInf dev, List<AuthUser> users);

}
