/*
 * Drives one logged-in change-password screen through six refused submissions and then one
 * submission after the session is ended. Each outcome is checked by its toast text and by which
 * activity, if any, starts next. The helper refused resets toasts, fills the three fields through
 * fill, taps commit and requires the screen to stay open, so each case sees only its own toast.
 * The last part expects a return to the login screen with the old password still filled in, and
 * logs in with it.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.shown;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The password change's error paths: the form's checks, a wrong old password (the cloud's 20002 as
 * errorCode.xml words it), and a session the cloud has ended (back to the login screen, no
 * auto-login though storage is granted; the saved password logs in again).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordErrorsTest {

    @Test
    public void checksTheFormTheOldPasswordAndTheSession() throws Exception {
        // Without this grant the login screen would start its storage request on opening, as
        // FirstStartTest shows, and the null peekNextStartedActivity check at the end would fail
        // on that intent instead of testing auto-login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppDriver.loggedIn("pass-123");
        ChangePwdActivity change = ChangePasswordTest.openChangePassword(main);

        // Each case breaks one rule while the others stay valid: an empty field in turn, two
        // different new passwords, a five-character new password below the six-character minimum,
        // and last a wrong old password that only the cloud can reject.
        refused(change, "", "pass-456", "pass-456", "请输入旧密码");
        refused(change, "pass-123", "", "pass-456", "请输入新密码");
        refused(change, "pass-123", "pass-456", "", "请再次输入新密码");
        refused(change, "pass-123", "pass-456", "pass-457", "两次密码不一致");
        refused(change, "pass-123", "12345", "12345", "密码格式错误,长度为6-16位字符");
        refused(change, "pass-124", "pass-456", "pass-456", "密码错误");

        // Ended only after all the refusals, so those checks ran with a live session.
        StandIns.endSession(change);
        // Cleared so awaitToast below cannot match a toast left over from the refusals.
        ShadowToast.reset();
        fill(change, "pass-123", "pass-456", "pass-456");
        tap(change, R.id.commit_btn);
        AppDriver.awaitToast("登录已过期,请重新登录");
        LoginActivity login = AppDriver.next(change, LoginActivity.class);
        assertNull("no auto-login", shadowOf(login).peekNextStartedActivity());
        // The old password is still filled in because the change never went through.
        assertEquals("pass-123", ((TextView) login.findViewById(R.id.pwd_login_edit)).getText().toString());
        tap(login, R.id.login_button);
        AppDriver.awaitStarted(login, MainActivity.class);
        assertTrue(shown(AppDriver.next(login, MainActivity.class)).contains("个人中心"));
    }

    /**
     * Submits one invalid form and requires it to be refused in place: the expected toast appears,
     * no activity is started and the screen is not finishing. The toast reset comes first so a
     * matching toast from an earlier case cannot satisfy awaitToast.
     */
    private static void refused(ChangePwdActivity change, String old, String password, String again, String message) {
        ShadowToast.reset();
        fill(change, old, password, again);
        tap(change, R.id.commit_btn);
        AppDriver.awaitToast(message);
        assertNull("stays on the screen", shadowOf(change).peekNextStartedActivity());
        assertFalse(change.isFinishing());
    }

    private static void fill(ChangePwdActivity change, String old, String password, String again) {
        type(change, R.id.old_edit, old);
        type(change, R.id.new_edit, password);
        type(change, R.id.again_edit, again);
    }
}
