/*
 * Logs in, switches to the personal tab and logs out twice: first cancelled at the confirmation
 * dialog, then confirmed. After confirming, the login screen holds the phone number with an empty
 * password, and the login manager has no account. A fresh start of the app then shows the same
 * form without moving on to the home screen.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log out from the personal tab, after a confirmation; the saved password is gone. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logsOutBackToTheLoginScreen() throws Exception {
        MainActivity main = AppDriver.loggedIn("pass-123");
        // The phone number is read while the account still exists, to compare with the login form
        // after logout.
        String mobile = API.getLoginManager(main).getAccount(null).getPhoneNumber();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(1);
        // Idling the main looper lets the tab switch finish, so the logout text is on screen
        // before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        tap(main, R.id.loging_out_text);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出当前账号吗?", ((TextView) confirm.findViewById(R.id.content_text)).getText().toString());
        confirm.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the started-activity queue intact; null means the cancel started no screen.
        assertNull("still home", shadowOf(main).peekNextStartedActivity());

        tap(main, R.id.loging_out_text);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号已退出登录", ShadowToast.getTextOfLatestToast());
        // The confirmed logout leads to the login screen, with only the mobile refilled.
        LoginActivity login = AppDriver.next(main, LoginActivity.class);
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mobile_login_edit)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.pwd_login_edit)).getText().toString());
        assertNull(API.getLoginManager(login).getAccount(null));

        // restart simulates a new launch. With the account gone, the login screen must stay where
        // it is rather than start the home screen.
        LoginActivity next = AppDriver.restart();
        assertNull("no auto-login", shadowOf(next).peekNextStartedActivity());
        assertEquals(mobile, ((TextView) next.findViewById(R.id.mobile_login_edit)).getText().toString());
        assertEquals("", ((TextView) next.findViewById(R.id.pwd_login_edit)).getText().toString());
    }
}
