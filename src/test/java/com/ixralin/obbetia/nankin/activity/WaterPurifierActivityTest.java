package com.ixralin.obbetia.nankin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.SeekBar;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.fragment.CarouselTest;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The purifier's screen, opened from its card, shows its water and filter, sets the outlet
 * temperature by preset and by slider, child mode, flush and power; the purifier takes each, as
 * its screen shows when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterPurifierActivityTest extends CarouselTest {
    private WaterPurifierActivity purifier;

    @Test
    public void purifierSetsPresetsAndModes() {
        purifier = openPurifier();
        assertEquals("180", shown(R.id.in_water_quality_val_text));
        assertEquals("良", shown(R.id.in_water_quality_state_text));
        assertEquals("12", shown(R.id.out_water_quality_val_text));
        assertEquals("优", shown(R.id.out_water_quality_state_text));
        assertEquals("83%", shown(R.id.filter_val_text));
        assertEquals("工作状态 开机", shown(R.id.state_text));
        assertEquals(View.INVISIBLE, purifier.findViewById(R.id.abnormal_layout).getVisibility());
        assertTrue(selected(R.id.nt_img));

        AppDriver.tap(purifier, R.id.coffee_layout);
        answered("正在设置温度");
        StandIns.await("coffee selected", () -> selected(R.id.coffee_img));
        assertFalse(selected(R.id.nt_img));
        SeekBar slider = purifier.findViewById(R.id.water_adjust_seekbar);
        assertEquals(85, slider.getProgress());
        slider.setProgress(40);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        answered("正在设置温度");
        StandIns.await("the slider at 40", () -> slider.getProgress() == 40);

        // child mode and flush: their buttons are lit while off
        assertTrue(purifier.findViewById(R.id.right_text).isSelected());
        AppDriver.tap(purifier, R.id.key_layout);
        answered("正在开启儿童模式");
        StandIns.await("child mode on", () -> !purifier.findViewById(R.id.right_text).isSelected());
        assertTrue(selected(R.id.chong_xi_img));
        AppDriver.tap(purifier, R.id.chong_xi_layout);
        answered("正在开启冲洗");
        StandIns.await("flushing", () -> !selected(R.id.chong_xi_img));

        AppDriver.tap(purifier, R.id.power_layout);
        answered("正在关机");
        StandIns.await("switched off", () -> shown(R.id.state_text).equals("工作状态 关机"));
        assertEquals("开机", shown(R.id.power_text));
        AppDriver.tap(purifier, R.id.power_layout);
        answered("正在开机");
        StandIns.await("switched on", () -> shown(R.id.state_text).equals("工作状态 开机"));

        AppDriver.tap(purifier, R.id.left_layout);
        AppDriver.back(purifier);
        purifier = openPurifier();
        assertEquals(40, ((SeekBar) purifier.findViewById(R.id.water_adjust_seekbar)).getProgress());
        assertFalse(purifier.findViewById(R.id.right_text).isSelected());
        assertFalse(selected(R.id.chong_xi_img));
        assertEquals("工作状态 开机", shown(R.id.state_text));
    }

    /** Opens the purifier's screen from its card and waits for the purifier's state. */
    private WaterPurifierActivity openPurifier() {
        open(PURIFIER, R.id.in_water_value_text, "180");
        WaterPurifierActivity screen = AppDriver.open(main, WaterPurifierActivity.class);
        StandIns.await("the purifier's state", () -> text(screen.getWindow().getDecorView(), R.id.in_water_quality_val_text).equals("180"));
        return screen;
    }

    /**
     * The command's progress dialog closes on the purifier's next status frame (which may still be
     * the answer to an earlier query: callers wait for the state they asked for).
     */
    private void answered(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf((ProgressDialog) dialog).getMessage().toString());
        StandIns.await("the purifier's answer", () -> !dialog.isShowing());
    }

    private String shown(int id) {
        return text(purifier.getWindow().getDecorView(), id);
    }

    private boolean selected(int id) {
        return purifier.findViewById(id).isSelected();
    }
}
