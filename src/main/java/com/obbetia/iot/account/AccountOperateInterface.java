/*
 * Declares the account operations that SkyAccountOperate implements: requesting and checking a
 * captcha, registering, register-login, resetting and changing a password. Results come later
 * through the listener given to setListener, not through the boolean return values.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

@Keep
public interface AccountOperateInterface {

    @Keep
    void setListener(AccountOperateListener listener);

    /**
     * The type picks the bid number sent with the request.
     */
    @Keep
    boolean requireCaptcha(String mobile, AccountOperateType type);

    @Keep
    boolean validateCaptcha(String mobile, String captcha, AccountOperateType type);

    @Keep
    boolean registerLogin(String mobile, String captcha);

    @Keep
    boolean registerByPhone(String mobile, String password, String captcha, String nickName);

    @Keep
    boolean resetPassword(String mobile, String password, String captcha);

    @Keep
    boolean modifyPassword(String oldPassword, String newPassword);

}
