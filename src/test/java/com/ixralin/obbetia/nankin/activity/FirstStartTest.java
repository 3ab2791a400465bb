/*
 * Sets up a registered account whose SDK session is logged out but whose name and password are in
 * the app's shared preferences, then starts the app. The login screen must fill in the saved name
 * and ask for both storage permissions without starting anything else. Once the test grants them
 * and delivers the result, MainActivity must open and the SDK's account must carry the saved
 * number.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start of this version asks for storage; once granted, the app logs in with the
 * name and password an earlier version saved (no session of the SDK left: MainActivity logs in
 * with them).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void asksForStorageThenLogsInWithTheSavedNameAndPassword() throws Exception {
        Application app = AppDriver.phone();
        String mobile = StandIns.register(app, "pass-123");
        // With the SDK logged out, the saved preferences are the only credentials left to log in
        // with.
        API.getLoginManager(app).logout(null);
        // commit writes synchronously, so the values are stored before the login screen starts and
        // reads them.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("LoginUserName", mobile).putString("LoginPassword", "pass-123").commit();

        LoginActivity login = AppDriver.start();
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mobile_login_edit)).getText().toString());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent ask = shadowOf(login).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertArrayEquals(storage, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The permission request was already taken off the queue above; peek shows that nothing
        // else has started.
        assertNull("no login before the answer", shadowOf(login).peekNextStartedActivity());

        shadowOf(app).grantPermissions(storage);
        // Granted before the callback is delivered, so any permission check the screen makes
        // agrees with the answer it receives.
        login.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        MainActivity main = AppDriver.next(login, MainActivity.class);
        StandIns.await("the tabs", () -> shown(main).contains("个人中心"));
        assertEquals(mobile, API.getLoginManager(app).getAccount(null).getPhoneNumber());
    }
}
