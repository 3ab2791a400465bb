/*
 * Registers an account and logs in with it through the login form. It then checks the success
 * toast, that the login screen is finishing, and that the home screen shows both the devices tab
 * and the personal tab.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.shown;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password on the login screen; the home screen follows. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        LoginActivity login = AppDriver.start();
        // register returns the new account's mobile, and its password is the one typed below, so
        // this login must succeed.
        String mobile = StandIns.register(login, "pass-123");

        type(login, R.id.mobile_login_edit, mobile);
        type(login, R.id.pwd_login_edit, "pass-123");
        tap(login, R.id.login_button);
        // The test waits until the home screen is started before reading the toast, because the
        // login answer arrives asynchronously.
        AppDriver.awaitStarted(login, MainActivity.class);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue("the login screen gives way", login.isFinishing());
        MainActivity main = AppDriver.next(login, MainActivity.class);
        assertTrue(shown(main).toString(), shown(main).containsAll(Arrays.asList("我的设备", "个人中心")));
    }
}
