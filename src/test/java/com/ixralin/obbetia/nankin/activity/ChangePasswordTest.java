/*
 * Logs in with one password and changes it on the change-password screen reached from the personal
 * tab. It then checks that the app returns to an empty login form, where the old password is
 * refused and the new one reaches the home screen. openChangePassword is also used by
 * ChangePasswordErrorsTest to open the same screen.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.shown;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the password from the personal tab, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changesThePasswordThenLogsInWithTheNewOne() throws Exception {
        MainActivity main = AppDriver.loggedIn("pass-123");
        ChangePwdActivity change = openChangePassword(main);
        assertTrue(shown(change).contains("修改密码"));

        type(change, R.id.old_edit, "pass-123");
        type(change, R.id.new_edit, "pass-456");
        type(change, R.id.again_edit, "pass-456");
        tap(change, R.id.commit_btn);
        // Success shows as the login screen starting; only after that is the latest toast read for
        // the success text.
        AppDriver.awaitStarted(change, LoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        LoginActivity login = AppDriver.next(change, LoginActivity.class);
        // Empty here, unlike after an ended session, where the saved password is filled in.
        assertEquals("", ((TextView) login.findViewById(R.id.pwd_login_edit)).getText().toString());

        // Reset so the wrong-password toast is not confused with the success toast still recorded.
        ShadowToast.reset();
        type(login, R.id.pwd_login_edit, "pass-123");
        tap(login, R.id.login_button);
        AppDriver.awaitToast("密码错误");
        type(login, R.id.pwd_login_edit, "pass-456");
        tap(login, R.id.login_button);
        AppDriver.awaitStarted(login, MainActivity.class);
        MainActivity home = AppDriver.next(login, MainActivity.class);
        assertTrue(shown(home).contains("个人中心"));
    }

    /** The personal tab's "修改密码" entry. */
    static ChangePwdActivity openChangePassword(MainActivity main) {
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(1);
        // Running the main looper lets the tab switch create the personal tab's fragment and its
        // list before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list_view);
        // Position 3 is the change-password row in the personal tab's order (device management,
        // scan, about, change password, log out). If that order changes, the assertion below fails
        // before any other screen is opened.
        int item = 3;
        assertEquals("修改密码", ((TextView) list.getAdapter().getView(item, null, list).findViewById(R.id.title_text)).getText().toString());
        // The row view comes from the adapter rather than from the list's children.
        // performItemClick then calls the list's item listener with that position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getAdapter().getItemId(item));
        return AppDriver.next(main, ChangePwdActivity.class);
    }
}
