/*
 * Holds the details of a pending registration; registerByPhone serializes it with Gson using the
 * field names as JSON keys, and SkyAccountOperate treats a non-null instance as a registration in
 * progress.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

@Keep
class AccountRegisterInfo {
    @Keep String mobile;
    @Keep String captcha;
    @Keep String password;
    @Keep String nick_name;

    public AccountRegisterInfo(String mobile, String captcha, String password, String nick_name) {
        this.mobile = mobile;
        this.captcha = captcha;
        this.password = password;
        this.nick_name = nick_name;
    }
}
