package com.ixralin.obbetia.nankin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.activity.LoginActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.SplashScreenActivity;
import com.obbetia.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives the app the way a user does, from its start: the launcher, the screens each screen
 * starts, taps and typing. Screens are built with the intent their caller started them with.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The phone is on Wi-Fi; the app's top activity follows the screens; returns the app. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        TopActivity.follow(app);
        return app;
    }

    /** Starts the app from its launcher and waits for the splash to give way to the login screen. */
    public static LoginActivity start() {
        Application app = phone();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash, LoginActivity.class);
    }

    /** The screen that from started last, built with its intent and brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** Types into a text field. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps a view, then lets the main looper run what the tap posted. */
    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account (registered through the SDK), logged in through the login screen. */
    public static MainActivity loggedIn(String password) throws Exception {
        LoginActivity login = start();
        String mobile = StandIns.register(login, password);
        type(login, R.id.mobile_login_edit, mobile);
        type(login, R.id.pwd_login_edit, password);
        tap(login, R.id.login_button);
        StandIns.await("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    /** The screens next built, with their controllers, and the screen each was opened from. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();
    private static final Map<Activity, Activity> CALLERS = new HashMap<>();

    /** Like next, and from goes to the background behind the new screen, as Android stops it. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        ActivityController<?> caller = SCREENS.get(from);
        if (caller != null) {
            caller.pause();
        }
        T screen = next(from, expected);
        if (caller != null) {
            caller.stop();
        }
        CALLERS.put(screen, from);
        return screen;
    }

    /** Leaves a screen that open gave (after its back button): the screen it came from comes back. */
    public static void back(Activity screen) {
        ActivityController<?> controller = SCREENS.remove(screen);
        controller.pause();
        ActivityController<?> caller = SCREENS.get(CALLERS.remove(screen));
        if (caller != null) {
            caller.restart().resume();
        }
        controller.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes a pager by whole pages (positive: on to the next ones) the way a finger drags it,
     * slowly (a page in two seconds), so that it stops where the finger lets go and does not fling.
     */
    public static void swipe(ViewPager pager, int pages) {
        int page = pager.getWidth() + pager.getPageMargin();
        pager.beginFakeDrag();
        for (int i = 0; i < 10 * Math.abs(pages); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            pager.fakeDragBy(-Integer.signum(pages) * page / 10f);
        }
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the popup window a screen showed last; it must be showing. */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup showing", window != null && window.isShowing());
        return window.getContentView();
    }

    /** The dialog of this kind shown last; it must be showing. */
    public static <T extends Dialog> T dialog(Class<T> kind) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return kind.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " showing");
    }

    /** Taps the item of a list or grid that shows this text, then lets the main looper run. */
    public static void tapItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View child = list.getChildAt(i - list.getFirstVisiblePosition());
            View item = child != null ? child : list.getAdapter().getView(i, null, (ViewGroup) list);
            if (shows(item, text)) {
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item \"" + text + "\"");
    }

    /** True when the view or one of its children is a text showing text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
