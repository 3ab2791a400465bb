/*
 * Switches the login screen to its register tab and requests an SMS code for a fresh mobile. It
 * registers with that code and a password, then logs in with them. Along the way it checks the tab
 * switch, and that the get-code text turns into a seconds countdown. It also checks that success
 * returns to the login tab with the mobile filled in and the code field cleared.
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

/** Register on the login screen's register tab with the SMS code the cloud sends, then log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        LoginActivity login = AppDriver.start();
        tap(login, R.id.register_radio);
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());

        // newMobile gives a mobile that is not yet registered, so the code request succeeds.
        String mobile = StandIns.newMobile();
        type(login, R.id.mobile_reg_edit, mobile);
        tap(login, R.id.get_codes_reg_text);
        AppDriver.awaitToast("验证码发送成功，请注意查收短信");
        TextView getCode = login.findViewById(R.id.get_codes_reg_text);
        // The text must be digits followed by the seconds suffix. It is also passed as the failure
        // message, so a mismatch shows what was displayed.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+秒"));

        type(login, R.id.pwd_reg_edit, "pass-123");
        // The code typed is the one sent to this mobile, taken from smsCode.
        type(login, R.id.codes_reg_edit, StandIns.smsCode(mobile));
        tap(login, R.id.register_button);
        AppDriver.awaitToast("注册成功");
        assertTrue(((RadioButton) login.findViewById(R.id.login_radio)).isChecked());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mobile_login_edit)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.codes_reg_edit)).getText().toString());

        // Only the password is typed here; the mobile is the one that registration left in the
        // login form.
        type(login, R.id.pwd_login_edit, "pass-123");
        tap(login, R.id.login_button);
        AppDriver.awaitStarted(login, MainActivity.class);
        assertTrue(AppDriver.shown(AppDriver.next(login, MainActivity.class)).contains("个人中心"));
    }
}
