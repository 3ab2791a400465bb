/*
 * Opens the forgotten-password form for a registered account and walks its steps with bad input. A
 * code request for an unregistered mobile is refused, and a wrong code leaves the code step
 * showing. After the right code, three bad new passwords are tried. refused types the new password
 * twice, taps commit, waits for the message and checks that the reset step stays visible.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The password reset's error paths: no code for a mobile with no account (20001), a wrong code
 * (20004) keeps the code step, and the new password's checks keep the last step.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordErrorsTest {

    @Test
    public void refusesAnUnknownMobileAWrongCodeAndABadNewPassword() throws Exception {
        LoginActivity login = AppDriver.start();
        // The account registered here is the one whose password is reset.
        String mobile = StandIns.register(login, "pass-123");
        tap(login, R.id.forget_text);

        ShadowToast.reset();
        type(login, R.id.mobile_forget_edit, StandIns.newMobile());
        tap(login, R.id.get_codes_forget_text);
        AppDriver.awaitToast("该手机号未注册");

        type(login, R.id.mobile_forget_edit, mobile);
        tap(login, R.id.get_codes_forget_text);
        AppDriver.awaitToast("验证码发送成功，请注意查收短信");
        String code = StandIns.smsCode(mobile);
        // Six digits other than the sent code are wrong: 000000, or 111111 when the sent code is
        // 000000.
        type(login, R.id.codes_forget_edit, code.equals("000000") ? "111111" : "000000");
        tap(login, R.id.next_button);
        AppDriver.awaitToast("验证码错误");
        assertEquals(View.VISIBLE, login.findViewById(R.id.forget_layout).getVisibility());

        type(login, R.id.codes_forget_edit, code);
        tap(login, R.id.next_button);
        // The right code moves the form on to the new-password step that refused exercises.
        AppDriver.awaitToast("验证码正确");
        refused(login, "pass-456", "pass-457", "密码不一致");
        // Two matching five-character passwords get past the comparison but fail the 6 to 16
        // length rule.
        refused(login, "12345", "12345", "密码格式错误,长度为6-16位字符");
        // Both fields empty give the missing-password message rather than the length one.
        refused(login, "", "", "请输入新密码");
    }

    private static void refused(LoginActivity login, String password, String again, String message) {
        // The reset makes awaitToast wait for this case's message.
        ShadowToast.reset();
        type(login, R.id.new_pwd_edit, password);
        type(login, R.id.pwd_again_edit, again);
        tap(login, R.id.commit_button);
        AppDriver.awaitToast(message);
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_layout).getVisibility());
    }
}
