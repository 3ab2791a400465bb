package com.ixralin.obbetia.nankin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.common.BitMatrix;
import com.ixralin.obbetia.nankin.activity.LoginActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.SplashScreenActivity;
import com.ixralin.obbetia.nankin.base.LibApplication;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.obbetia.StandIns;
import com.obbetia.service.SmartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
        TASK.clear();
        SplashScreenActivity splash = build(SplashScreenActivity.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash, LoginActivity.class);
    }

    /** The screen of this class that from started last, built with its intent and brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // the others it started (e.g. the system's permission request) are done with
        Intent intent = started(from, expected);
        STARTED.remove(from);
        assertNotNull(from.getClass().getSimpleName() + " started no " + expected.getSimpleName(), intent);
        return build(expected, intent);
    }

    /** Waits until from has started a screen of this class. */
    public static void awaitStarted(Activity from, Class<? extends Activity> screen) {
        StandIns.await(from.getClass().getSimpleName() + " starting " + screen.getSimpleName(),
                () -> started(from, screen) != null);
    }

    /** The screens each screen has started so far. */
    private static final Map<Activity, List<Intent>> STARTED = new HashMap<>();

    /** The last screen of this class that from started, or null. */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        List<Intent> list = STARTED.computeIfAbsent(from, k -> new ArrayList<>());
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            list.add(started);
        }
        Intent intent = null;
        for (Intent started : list) {
            if (started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        return intent;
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
        awaitStarted(login, MainActivity.class);
        return next(login, MainActivity.class);
    }

    /** The screens of the app's task, oldest first. */
    private static final List<ActivityController<?>> TASK = new ArrayList<>();

    /** Builds a screen and brings it up; FLAG_ACTIVITY_CLEAR_TASK ends the screens before it, as on a phone. */
    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            endTask();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TASK.add(controller);
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static void endTask() {
        for (ActivityController<?> controller : TASK) {
            controller.close();
        }
        TASK.clear();
        CONTROLLERS.clear();
        CALLERS.clear();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    /** The screen each screen that open gave was opened from. */
    private static final Map<Activity, Activity> CALLERS = new HashMap<>();

    /** Like next, and from goes to the background behind the new screen, as Android stops it. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        ActivityController<?> caller = CONTROLLERS.get(from);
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
        ActivityController<?> controller = CONTROLLERS.remove(screen);
        TASK.remove(controller);
        controller.pause();
        ActivityController<?> caller = CONTROLLERS.get(CALLERS.remove(screen));
        if (caller != null) {
            caller.restart().resume();
        }
        controller.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's next start in a new process: its screens are gone, the app's process-wide flags
     * start again from their first values, this version has run before; what the app and the SDK
     * saved stays.
     */
    public static LoginActivity restart() {
        endTask();
        IConstants.IsLogin = false;
        IConstants.IsLoginExpired = false;
        IConstants.IsRefresh = false;
        IConstants.isNetWorkConnected = true;
        ((LibApplication) RuntimeEnvironment.getApplication()).setIsFirstStart(false);
        return start();
    }

    /** Turns the phone's Wi-Fi off or on; the system tells the app with CONNECTIVITY_ACTION. */
    public static void wifi(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's latest toast says text (ShadowToast.reset() first when it may say it already). */
    public static void awaitToast(String text) {
        StandIns.await("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts the screen shows, top to bottom (hints of empty fields left out). */
    public static List<String> shown(Activity screen) {
        List<String> texts = new ArrayList<>();
        shown(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void shown(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The system hands a broadcast to the receivers the app's manifest declares for it (Robolectric
     * itself delivers only to receivers registered at run time).
     */
    public static void deliver(Intent broadcast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertFalse("no receiver for " + broadcast, receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, new Intent(broadcast));
        }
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

    /**
     * The screen done has finished: it goes, and the screen under it (caller) comes back to the
     * front with done's result (a result other than "cancelled"), as on a phone.
     */
    public static void back(Activity done, Activity caller) {
        assertTrue(done.getClass().getSimpleName() + " has finished", done.isFinishing());
        ActivityController<?> gone = CONTROLLERS.remove(done);
        if (gone != null) {
            TASK.remove(gone);
            gone.pause().stop().destroy();
        }
        ActivityController<?> under = CONTROLLERS.get(caller);
        under.pause();
        if (shadowOf(done).getResultCode() != Activity.RESULT_CANCELED) {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        under.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row position of the list with this id, as the screen shows it. */
    public static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Taps row position of the list with this id. */
    public static void tapRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system binds the app's SmartService for it, as a phone does (Robolectric answers the
     * app's bindService with no binder).
     */
    public static void smartServiceBound(Application app) {
        StandIns.await("the app to bind its service", () -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = new Intent("com.obbetia.service.SMART_SERVICE").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(SmartService.class, intent).create().get().onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, SmartService.class), binder);
        }
    }

    /**
     * The camera of the scanner screen (CaptureActivity) sees the code: its preview surface comes
     * up, and a preview frame (NV21, the camera's preview size) shows the code in the middle,
     * black on white.
     */
    public static void cameraSees(Activity scanner, BitMatrix code) {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertNotNull("the scanner opened the camera", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 16;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** What the text view with this id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the text view with this id in a row (or another view) shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Shows the home screen's devices page (its first tab). */
    public static void devicesPage(MainActivity main) {
        main.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the home screen's personal page (its second tab). */
    public static void personalPage(MainActivity main) {
        main.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for from to start the expected screen (after an answer from the stand-ins), then builds it. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        StandIns.await(expected.getSimpleName(), () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && expected.getName().equals(intent.getComponent().getClassName());
        });
        return next(from, expected);
    }

    /** The phone is on the Wi-Fi network with this name. */
    public static void onWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The titles of the device carousel's pages (the home screen's devices tab). */
    public static List<String> carousel(MainActivity main) {
        List<String> titles = new ArrayList<>();
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; pages != null && i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i).toString());
        }
        return titles;
    }

    /** Taps a view of the dialog of this kind on screen, then lets the main looper run what the tap posted. */
    public static void tapDialog(Class<? extends Dialog> kind, int id) {
        dialog(kind).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
