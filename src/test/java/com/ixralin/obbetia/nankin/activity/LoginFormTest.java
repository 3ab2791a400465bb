/*
 * Runs one registered account through a table of bad logins: an empty phone number, one too short,
 * one with a bad prefix, an empty password, passwords just outside the length range, an
 * unregistered number and a wrong password. Each case goes through refused, which types both
 * fields, taps login and waits for the expected toast. It also checks that the login screen
 * neither finishes nor starts the home screen.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The login's error paths: the login form checks the phone number's format and the password's
 * length before it asks the cloud; the cloud's refusals show as errorCode.xml words them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Test
    public void checksThePhoneAndPasswordAndShowsTheCloudsRefusal() throws Exception {
        LoginActivity login = AppDriver.start();
        String mobile = StandIns.register(login, "pass-123");

        refused(login, "", "pass-123", "请输入手机号");
        // Ten digits fail the format check. The next case has eleven digits but starts with 12, so
        // the check covers the prefix as well as the length.
        refused(login, "1391234567", "pass-123", "请输入正确的手机号");
        refused(login, "12912345678", "pass-123", "请输入正确的手机号");
        refused(login, mobile, "", "请输入密码");
        // Five and seventeen characters lie just outside the 6 to 16 range, so both bounds are
        // exercised.
        refused(login, mobile, "12345", "密码格式错误,长度为6-16位字符");
        refused(login, mobile, "12345678901234567", "密码格式错误,长度为6-16位字符");
        // A fresh, unregistered number and a wrong password for the real account are refused by
        // the cloud rather than by the form.
        refused(login, StandIns.newMobile(), "pass-123", "该手机号未注册");
        refused(login, mobile, "pass-124", "密码错误");
    }

    private static void refused(LoginActivity login, String mobile, String password, String message) {
        // The toast record is reset so that awaitToast cannot match a toast left from the previous
        // case.
        ShadowToast.reset();
        type(login, R.id.mobile_login_edit, mobile);
        type(login, R.id.pwd_login_edit, password);
        tap(login, R.id.login_button);
        AppDriver.awaitToast(message);
        assertFalse("stays on the login screen", login.isFinishing());
        // Every started intent is drained, and none may target the home screen.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(login, MainActivity.class), next.getComponent());
        }
    }
}
