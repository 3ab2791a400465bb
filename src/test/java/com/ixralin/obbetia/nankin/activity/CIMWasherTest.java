package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.dialog;
import static com.ixralin.obbetia.nankin.AppDriver.shows;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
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
 * The washer screen with the drum washer of the CIM board, whose control frames carry only what
 * changes: what the screen shows after each command is the status frame the stand-in washer answers
 * with.
 */
@RunWith(RobolectricTestRunner.class)
public class CIMWasherTest extends WasherScreens {

    @Test
    public void picksAProgramOptionsAndATimeRunsPausesAndSwitchesOff() throws Exception {
        logInWith(CIM);
        WasherActivity washer = openWasher(CIM);
        GridView grid = washer.findViewById(R.id.grid_view);
        assertTrue(washer.findViewById(R.id.switch_on_view).isShown());

        tap(washer, R.id.switch_on_view);
        await("powered on", () -> washer.findViewById(R.id.switch_layout).isShown());
        assertEquals("待机中", text(washer, R.id.state_text));
        assertEquals("90 : 00", text(washer, R.id.time_text));
        assertTrue(shows(grid, "标准洗") && shows(grid, "40℃") && shows(grid, "800") && shows(grid, "标准"));

        choose(washer, "洗涤程序", "羽绒服", "羽绒服");
        choose(washer, "温度", "30℃", "30℃");
        choose(washer, "漂洗次数", "3", "3次");
        // the fields no command named stay as they were
        assertTrue(shows(grid, "800") && shows(grid, "标准"));
        choose(washer, "预约", "3小时", "3小时");
        tap(washer, R.id.run_layout);
        await("waiting for its time", () -> "预约中".equals(text(washer, R.id.state_text)));
        assertEquals("暂停", text(washer, R.id.run_text));
        tap(washer, R.id.run_layout);
        await("paused", () -> "暂停状态".equals(text(washer, R.id.state_text)));
        assertEquals("启动", text(washer, R.id.run_text));
        tap(washer, R.id.run_layout);
        await("waiting again", () -> "预约中".equals(text(washer, R.id.state_text)));

        // switching off a wash under way asks first
        tap(washer, R.id.switch_layout);
        dialog(AlertDialog.class).findViewById(R.id.sure_button).performClick();
        await("powered off", () -> washer.findViewById(R.id.switch_on_view).isShown());
        assertTrue(shows(grid, "羽绒服") && shows(grid, "30℃") && shows(grid, "3次") && shows(grid, "3小时"));
    }
}
