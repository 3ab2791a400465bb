/*
 * Drives a logged-in account from the main screen through the add-device screens, typing a body
 * code, to the Wi-Fi set-up screen, where a round starts with a password and no appliance answers.
 * The steps must run in this order: each `next` expects the screen just launched by the screen
 * before it. `back(input, form)` must run before the form can start the set-up screen. After
 * starting the round, the test moves Robolectric's main-looper clock forward instead of waiting.
 * It then checks the screen, the config manager and the device manager.
 */
package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static com.ixralin.obbetia.nankin.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormInputActivity;
import com.ixralin.obbetia.nankin.activity.ConfigActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A smart-config round that no appliance answers: after the 120 s countdown (Robolectric's clock)
 * the set-up screen reports the failure and offers to start again; nothing is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTimeoutTest {
    /**
     * The fridge UID that `StandIns.wifiReset` prepares and that the device manager must still
     * lack at the end.
     */
    static final String NEW_FRIDGE = "02A0B1C2D304";

    @Test
    public void aRoundNoApplianceAnswersFailsAfterTheCountdown() throws Exception {
        MainActivity main = AppDriver.loggedIn("config1");
        AppDriver.onWifi("HomeWiFi");
        // no appliance waits for its Wi-Fi credentials: the fresh fridge is off the network
        StandIns.wifiReset(main, NEW_FRIDGE);
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);
        tap(form, R.id.input_layout);
        AddDeviceFormInputActivity input = next(form, AddDeviceFormInputActivity.class);
        type(input, R.id.input_edit, "693721020001");
        tap(input, R.id.next_btn);
        // The input screen finishes on its own once the code's model is known; only then does
        // returning to the form lead on to the set-up screen.
        StandIns.await("the model of the code", input::isFinishing);
        back(input, form);
        ConfigActivity config = next(form, ConfigActivity.class);

        EditText password = config.findViewById(R.id.input_password_edit);
        password.requestFocus();
        password.setText("secret-pass");
        tap(config, R.id.next_btn);
        // Tapping next with a password set shows the in-progress layout at once, before any clock
        // time passes.
        assertTrue(config.findViewById(R.id.akeing_configuration_layout).isShown());
        // Sixty simulated seconds out of 120 leave 60, which the next button shows as its cancel
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("点击取消 60", text(config, R.id.next_btn));
        // Another 61 seconds brings the total to 121 s, one past the 120 s countdown, so the round
        // has run out by the assertions below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals("配网失败", text(config, R.id.akey_configuration_text));
        assertEquals("开始配网", text(config, R.id.next_btn));
        assertFalse(config.findViewById(R.id.akeing_configuration_layout).isShown());
        assertFalse(config.isFinishing());
        // The config manager no longer reports a round running.
        assertFalse(API.getConfigManager(main).isConfig());
        // A null lookup shows the round bound nothing.
        assertNull(API.getDeviceManager(main).getDeviceByID(NEW_FRIDGE));
    }
}
