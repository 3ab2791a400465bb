/*
 * Toggles connectivity under the login and home screens and checks how the app reacts to each
 * change. Losing Wi-Fi shows the no-network toast at once, and after that the login button and the
 * home screen's left action only repeat that toast. Once Wi-Fi returns, the same actions go ahead.
 * The last step removes Wi-Fi entirely, leaves only a disconnected mobile network announced by a
 * connectivity broadcast, and expects the same toast.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static com.ixralin.obbetia.nankin.AppDriver.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Losing the network shows "no network" on the screen in front (login, home) and the
 * actions that need the cloud say so instead of trying; back on Wi-Fi they work.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    /**
     * The toast text shared by every no-network check below.
     */
    private static final String NO_NETWORK = "网络连接不可用，请检查网络设置";

    @Test
    public void saysNoNetworkUntilWifiIsBack() throws Exception {
        LoginActivity login = AppDriver.start();
        String mobile = StandIns.register(login, "pass-123");
        type(login, R.id.mobile_login_edit, mobile);
        type(login, R.id.pwd_login_edit, "pass-123");

        wifi(false);
        // This toast comes from the connectivity change itself, before any tap.
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        // The reset ensures the next assertion sees only the toast caused by the tap.
        ShadowToast.reset();
        tap(login, R.id.login_button);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertNull("no login attempt", ShadowDialog.getLatestDialog());

        wifi(true);
        // The shared flag must be true again after wifi(true), before login is retried.
        assertTrue(IConstants.isNetWorkConnected);
        tap(login, R.id.login_button);
        AppDriver.awaitStarted(login, MainActivity.class);
        MainActivity main = AppDriver.next(login, MainActivity.class);

        // The reset drops the login toasts, so the check below sees only the toast caused by
        // losing Wi-Fi on the home screen.
        ShadowToast.reset();
        wifi(false);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(main, R.id.left_text);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        wifi(true);
        tap(main, R.id.left_text);
        // After the reset, a null latest toast shows that the left action ran without being
        // refused.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A phone with no Wi-Fi at all loses its mobile data.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network that exists but is disconnected, with no Wi-Fi entry and no active
        // network, models a phone whose only network is mobile data and has lost it.
        NetworkInfo mobileData = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileData);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast and the looper idle let the app's connectivity receiver see the new state
        // before the toast is checked.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
    }
}
