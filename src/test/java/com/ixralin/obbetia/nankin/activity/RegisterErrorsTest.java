/*
 * Registers one account, then checks each refusal on the register tab. A malformed mobile and the
 * already-registered one are refused when asking for a code. After a code is sent to a fresh
 * mobile, a short password, an empty code, a wrong code and the registered mobile are refused at
 * submit. refused types all three fields and taps register, then waits for the message and checks
 * that the form stays visible with the typed password kept.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The registration's error paths: the register form's checks, a mobile already registered (20003)
 * and a wrong SMS code (20004), shown as errorCode.xml words them; the form stays.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterErrorsTest {

    @Test
    public void refusesBadInputATakenMobileAndAWrongCode() throws Exception {
        LoginActivity login = AppDriver.start();
        String taken = StandIns.register(login, "pass-123");
        tap(login, R.id.register_radio);

        ShadowToast.reset();
        type(login, R.id.mobile_reg_edit, "1391234567");
        tap(login, R.id.get_codes_reg_text);
        AppDriver.awaitToast("请输入正确的手机号");
        type(login, R.id.mobile_reg_edit, taken);
        tap(login, R.id.get_codes_reg_text);
        AppDriver.awaitToast("该手机号已注册");
        // The get-code text keeps its label, so a refused request does not start the countdown.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.get_codes_reg_text)).getText().toString());

        String mobile = StandIns.newMobile();
        type(login, R.id.mobile_reg_edit, mobile);
        tap(login, R.id.get_codes_reg_text);
        AppDriver.awaitToast("验证码发送成功，请注意查收短信");
        // smsCode returns the code sent to that mobile, so the valid code is known and a wrong one
        // can be built from it.
        String code = StandIns.smsCode(mobile);
        refused(login, mobile, "12345", code, "密码格式错误,长度为6-16位字符");
        refused(login, mobile, "pass-123", "", "请输入验证码");
        // The wrong code is six digits other than the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        refused(login, mobile, "pass-123", code.equals("000000") ? "111111" : "000000", "验证码错误");
        // The taken mobile is refused at submit too, even with a code that was actually sent.
        refused(login, taken, "pass-123", code, "该手机号已注册");
    }

    private static void refused(LoginActivity login, String mobile, String password, String code, String message) {
        // The reset makes awaitToast wait for this case's message alone.
        ShadowToast.reset();
        type(login, R.id.mobile_reg_edit, mobile);
        type(login, R.id.pwd_reg_edit, password);
        type(login, R.id.codes_reg_edit, code);
        tap(login, R.id.register_button);
        AppDriver.awaitToast(message);
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_layout).getVisibility());
        assertTrue(((TextView) login.findViewById(R.id.pwd_reg_edit)).getText().toString().equals(password));
    }
}
