package com.obbetia.iot.auth;

import android.support.annotation.Keep;

import com.obbetia.core.DeviceInf;

/**
 * Lets one account share a device. One side obtains a mark to show as a code, and the other side
 * redeems it. Results arrive through PassiveScanAuthListener.
 */
@Keep
public interface PassiveScanAuthInterface {
    /**
     * 登陆账户（用于账户授权操作）
     */
    @Keep
    void requireLogin();

    /**
     * 精准分享认证请求（android手机和TV在一个帐户下可以做的操作）
     *
     * @param deviceUId 设备UID
     * @return 调用成功返回true，否则返回false
     */
    @Keep
    boolean requireShare(String deviceUId);

    /**
     * 二维码授权认证
     *
     * @param mark 扫描到的识别码
     * @return 调用成功后和初始化都成功将触发前面的结果回调
     */
    @Keep
    boolean requireAuth(String mark);

    /**
     * 获取被授权的用户列表
     *
     * @param deviceUid 设备
     */
    @Keep
    boolean requireSharedUsers(DeviceInf deviceUid);

    /**
     * 取消授权
     *
     * @param deviceid    授权设备
     * @param otherUserId 被授权用户id
     * @return 调用成功返回true
     */
    @Keep
    boolean unAuth(String deviceid, String otherUserId);
}
