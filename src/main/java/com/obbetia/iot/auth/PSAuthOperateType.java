/*
 * Tells one listener which request a success or failure callback belongs to.
 */
package com.obbetia.iot.auth;

import android.support.annotation.Keep;

@Keep
public enum PSAuthOperateType {
    /**
     * 授权分享操作
     */
    @Keep
    Share,
    /**
     * 被分享者使用所分享的识别码进行授权操作
     */
    @Keep
    Auth_Req,
    /**
     * 取消授权操作
     */
    @Keep
    UnAuth,
    /**
     * 获取授权列表操作
     */
    @Keep
    GetAuthList
}
