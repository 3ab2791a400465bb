/*
 * Drives the login screen through a forgotten-password reset and then a login. It switches to the
 * forgot layout, requests an SMS code, checks it, and sets a new password, all inside the one
 * LoginActivity. It then shows that the old password is refused and the new one opens the main
 * screen. Each stage waits for the app's confirming toast before it checks the layout that should
 * follow.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password (code sent, code checked, new password set), then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetsTheForgottenPasswordThenLogsIn() throws Exception {
        LoginActivity login = AppDriver.start();
        // StandIns.register returns the mobile number of a freshly registered account whose
        // password is pass-123, and that number feeds every later step.
        String mobile = StandIns.register(login, "pass-123");

        tap(login, R.id.forget_text);
        assertEquals(View.VISIBLE, login.findViewById(R.id.forget_layout).getVisibility());
        // The login radio button's label serves as the screen title, so it tells which stage is
        // showing: forgot (忘记密码), reset (重置密码) or login.
        assertEquals("忘记密码", ((RadioButton) login.findViewById(R.id.login_radio)).getText().toString());
        type(login, R.id.mobile_forget_edit, mobile);
        tap(login, R.id.get_codes_forget_text);
        AppDriver.awaitToast("验证码发送成功，请注意查收短信");
        // Once the code is sent, the button turns into a countdown such as "59秒", so it is matched
        // as digits followed by 秒 rather than as an exact value.
        assertTrue(((TextView) login.findViewById(R.id.get_codes_forget_text)).getText().toString().matches("\\d+秒"));

        // StandIns.smsCode reads the code sent to that number, so the app is given the very code
        // it checks.
        type(login, R.id.codes_forget_edit, StandIns.smsCode(mobile));
        tap(login, R.id.next_button);
        AppDriver.awaitToast("验证码正确");
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_layout).getVisibility());
        assertEquals("重置密码", ((RadioButton) login.findViewById(R.id.login_radio)).getText().toString());

        type(login, R.id.new_pwd_edit, "pass-456");
        type(login, R.id.pwd_again_edit, "pass-456");
        tap(login, R.id.commit_button);
        AppDriver.awaitToast("密码已重置");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        // Back on the login layout, the mobile field holds the number used for the reset.
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mobile_login_edit)).getText().toString());

        // Clears the toasts recorded so far, leaving only those raised by the two login attempts
        // below.
        ShadowToast.reset();
        type(login, R.id.pwd_login_edit, "pass-123");
        tap(login, R.id.login_button);
        // The old password must now be refused before the new one is tried.
        AppDriver.awaitToast("密码错误");
        type(login, R.id.pwd_login_edit, "pass-456");
        tap(login, R.id.login_button);
        AppDriver.awaitStarted(login, MainActivity.class);
        // The screen started after the successful login shows the personal-centre text 个人中心.
        assertTrue(AppDriver.shown(AppDriver.next(login, MainActivity.class)).contains("个人中心"));
    }
}
