/*
 * Boots the app under Robolectric and walks its first two screens. It checks that the application
 * class and the error table are ready, then builds the splash from the real launch intent. It lets
 * the splash's delayed step run and checks that this starts the login screen and finishes the
 * splash. It then builds the login screen from that same intent. The print helpers dump each
 * visible text, or a hint in parentheses for an empty field.
 */
package com.ixralin.obbetia.nankin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.activity.LoginActivity;
import com.ixralin.obbetia.nankin.activity.SplashScreenActivity;
import com.ixralin.obbetia.nankin.base.LibApplication;
import com.ixralin.obbetia.nankin.config.IConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start, as the README runs it (stubs/run -Dtest=AppStartTest test): LibApplication,
 * the launcher SplashScreenActivity, then after the splash delay the login screen. Prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAtTheSplashAndMovesOnToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LibApplication);
        assertNotNull("errorCode.xml parsed at start", IConstants.errors);
        // Registered before any screen exists, so each resume that follows updates the running
        // task the app reads.
        TopActivity.follow(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        print(splash);

        // The splash's delayed work runs only once the main looper's clock is moved on, so this
        // advances it by 1.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the splash gives way", splash.isFinishing());

        // Built with the very intent the splash started, so whatever the splash put in it reaches
        // the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        print(login);
        Button loginButton = login.findViewById(R.id.login_button);
        assertTrue(loginButton.isShown());
        assertEquals("登录", loginButton.getText().toString());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false under any hidden ancestor, so a hidden view is skipped together with
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text comes first. An empty field falls back to its hint in parentheses, and a view
            // with neither prints nothing. Newlines are flattened so each view prints on one line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null && text.getHint().length() > 0 ? "(" + text.getHint() + ")" : null;
            if (shown != null) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
