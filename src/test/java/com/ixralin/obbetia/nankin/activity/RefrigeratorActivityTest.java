package com.ixralin.obbetia.nankin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.TempPagerAdapter;
import com.ixralin.obbetia.nankin.fragment.CarouselTest;
import com.ixralin.obbetia.nankin.view.ToggleButton;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fridge's screen, opened from its card, sets the rooms' temperatures and switches, the
 * modes, the ice drink and the child lock; the fridge takes each, and its card shows them after.
 */
@RunWith(RobolectricTestRunner.class)
public class RefrigeratorActivityTest extends CarouselTest {
    private RefrigeratorActivity fridge;

    @Test
    public void fridgeSetsTemperaturesAndModes() throws Exception {
        open(FRIDGE, R.id.freezer_value_text, "-18℃");
        fridge = AppDriver.open(main, RefrigeratorActivity.class);
        // The first time, a hint lies over the screen until tapped away.
        assertTrue(fridge.findViewById(R.id.alert_bg).isShown());
        AppDriver.tap(fridge, R.id.alert_button);
        assertFalse(fridge.findViewById(R.id.alert_bg).isShown());

        ViewPager freezer = fridge.findViewById(R.id.freezer_pager);
        ViewPager cold = fridge.findViewById(R.id.cold_pager);
        ToggleButton coldSwitch = fridge.findViewById(R.id.cold_toggle);
        StandIns.await("the fridge's state", () -> fridge.findViewById(R.id.set_text).isSelected());
        assertEquals(-18, temperature(freezer));
        assertEquals(4, temperature(cold));
        assertTrue(isOn(coldSwitch));
        assertFalse("the variable room of this model is not shown", fridge.findViewById(R.id.change_layout).isShown());

        AppDriver.swipe(freezer, 1);
        answered("正在设置冷冻室温度");
        StandIns.await("the freezer at -17", () -> temperature(freezer) == -17);

        coldSwitch.performClick();
        answered("正在关闭冷藏室开关");
        StandIns.await("the cold room off", () -> !isOn(coldSwitch));
        // setting its temperature switches the cold room on again
        AppDriver.swipe(cold, -1);
        answered("正在设置冷藏室温度");
        StandIns.await("the cold room at 3", () -> temperature(cold) == 3);
        assertTrue(isOn(coldSwitch));

        int[] modes = {R.id.intelligent_text, R.id.speed_cold_text, R.id.holiday_text, R.id.set_text, R.id.freeze_text};
        for (int mode : modes) {
            AppDriver.tap(fridge, mode);
            answered(null);
            StandIns.await("the mode taken", () -> fridge.findViewById(mode).isSelected());
            for (int other : modes) {
                assertEquals(other == mode, fridge.findViewById(other).isSelected());
            }
        }

        AppDriver.tap(fridge, R.id.frappe_text);
        answered("正在打开冰饮功能");
        StandIns.await("the ice drink on", () -> fridge.findViewById(R.id.frappe_text).isSelected());
        // the lock button is lit while the lock is off
        assertTrue(fridge.findViewById(R.id.right_text).isSelected());
        AppDriver.tap(fridge, R.id.right_text);
        answered("正在打开童锁");
        StandIns.await("the lock on", () -> !fridge.findViewById(R.id.right_text).isSelected());

        // Back on the carousel the card asks the fridge again.
        AppDriver.tap(fridge, R.id.left_layout);
        AppDriver.back(fridge);
        View card = card(FRIDGE);
        StandIns.await("the card's new state", () -> text(card, R.id.freezer_value_text).equals("-17℃"));
        assertEquals("3℃", text(card, R.id.cold_value_text));
        assertEquals("速冻", text(card, R.id.model_value_text));
        assertEquals("开", text(card, R.id.switch_value_text));
    }

    /**
     * The command's progress dialog (with this message, if given) closes on the fridge's next status
     * frame (which may still answer the screen's query: callers wait for the state they asked for).
     */
    private void answered(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        StandIns.await("the fridge's answer", () -> !dialog.isShowing());
    }

    /** The temperature of the pager's page in the middle. */
    private static int temperature(ViewPager pager) {
        return ((TempPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static boolean isOn(ToggleButton toggle) {
        try {
            java.lang.reflect.Field on = ToggleButton.class.getDeclaredField("toggleOn");
            on.setAccessible(true);
            return on.getBoolean(toggle);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
