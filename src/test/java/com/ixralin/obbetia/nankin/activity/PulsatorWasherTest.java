/*
 * Logs in with the pulsator washer and opens its screen. It then powers the washer on and sets
 * program, water level, process and function from the grid. Next it starts a wash, pauses it, and
 * confirms power-off. After each command the test waits with await until the grid or a text
 * changes, rather than asserting at once. The final check shows that the choices made are still
 * listed after power-off.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.dialog;
import static com.ixralin.obbetia.nankin.AppDriver.popup;
import static com.ixralin.obbetia.nankin.AppDriver.shows;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The washer screen with the pulsator washer: what the screen shows after each command is the
 * status frame the stand-in washer answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class PulsatorWasherTest extends WasherScreens {

    @Test
    public void picksAProgramAndOptionsRunsPausesAndSwitchesOff() throws Exception {
        logInWith(PULSATOR);
        WasherActivity washer = openWasher(PULSATOR);
        GridView grid = washer.findViewById(R.id.grid_view);
        // Before power-on, only the switch-on view is showing.
        assertTrue(washer.findViewById(R.id.switch_on_view).isShown());

        tap(washer, R.id.switch_on_view);
        await("powered on", () -> washer.findViewById(R.id.switch_layout).isShown());
        // Right after power-on, the screen shows the default time and the four default grid
        // entries.
        assertEquals("45 : 00", text(washer, R.id.time_text));
        assertTrue(shows(grid, "标准") && shows(grid, "洗漂脱") && shows(grid, "5档") && shows(grid, "中"));

        choose(washer, "洗涤程序", "羊毛", "羊毛");
        choose(washer, "水位", "8档", "8档");
        choose(washer, "过程", "洗漂", "洗漂");
        tapItem(grid, "功能");
        // The function popup's pre-wash entry is tapped, and the grid is then awaited for the
        // function the washer reports back.
        popup().findViewById(R.id.pre_wash_text).performClick();
        await("air-dry", () -> shows(grid, "风干"));
        tap(washer, R.id.run_layout);
        await("washing", () -> "正在洗涤".equals(text(washer, R.id.state_text)));
        // While washing, the run button offers pause; once paused, it offers start again.
        assertEquals("暂停", text(washer, R.id.run_text));
        tap(washer, R.id.run_layout);
        await("paused", () -> "暂停".equals(text(washer, R.id.state_text)));
        assertEquals("启动", text(washer, R.id.run_text));

        // switching off a wash under way asks first
        tap(washer, R.id.switch_layout);
        // Confirming the dialog is what powers the washer off, after which the switch-on view
        // returns.
        dialog(AlertDialog.class).findViewById(R.id.sure_button).performClick();
        await("powered off", () -> washer.findViewById(R.id.switch_on_view).isShown());
        // The program, water level, process and function chosen earlier remain in the grid after
        // power-off.
        assertTrue(shows(grid, "羊毛") && shows(grid, "8档") && shows(grid, "洗漂") && shows(grid, "风干"));
    }
}
