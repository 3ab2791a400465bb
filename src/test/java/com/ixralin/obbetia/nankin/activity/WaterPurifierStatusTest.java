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
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the purifier's screen rests on: the fault bits of its status shown (the first one set
 * wins), and a command the purifier does not answer (it is off the mains) timing out: its dialog
 * ends and the screen goes back to what the purifier last reported.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterPurifierStatusTest extends CarouselTest {
    private WaterPurifierActivity purifier;

    @Test
    public void faultsShownAndAnUnansweredCommandReverted() throws Exception {
        // no water (bit 1) and dry heating (bit 2)
        StandIns.fault(PURIFIER, 6);
        open(PURIFIER, R.id.in_water_value_text, "180");
        purifier = AppDriver.open(main, WaterPurifierActivity.class);
        StandIns.await("the purifier's fault", () -> purifier.findViewById(R.id.abnormal_layout).getVisibility() == View.VISIBLE);
        assertEquals("缺水 换水", shown(R.id.abnormal_text));

        // water making (bit 4) and water quality (bit 5), then none, in the next answers
        StandIns.fault(PURIFIER, 0x30);
        AppDriver.tap(purifier, R.id.nt_layout);
        answered();
        StandIns.await("the water-making fault", () -> "制水异常".equals(shown(R.id.abnormal_text)));
        StandIns.fault(PURIFIER, 0);
        AppDriver.tap(purifier, R.id.nt_layout);
        answered();
        StandIns.await("no fault", () -> purifier.findViewById(R.id.abnormal_layout).getVisibility() == View.INVISIBLE);

        StandIns.unplug(PURIFIER, true);
        StandIns.await("the purifier offline", () -> !API.getTransmitManager(main).isOnline(PURIFIER));
        AppDriver.tap(purifier, R.id.boiled_water_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StandIns.await("the command timing out", () -> !dialog.isShowing());
        assertEquals("请求超时！", ShadowToast.getTextOfLatestToast());
        assertEquals(25, ((SeekBar) purifier.findViewById(R.id.water_adjust_seekbar)).getProgress());
        assertTrue(purifier.findViewById(R.id.nt_img).isSelected());
        assertFalse(purifier.findViewById(R.id.boiled_water_img).isSelected());
        // Plugged in again, the purifier gets the command the phone kept for it.
        StandIns.unplug(PURIFIER, false);
        StandIns.await("the kept command answered", () -> purifier.findViewById(R.id.boiled_water_img).isSelected());
    }

    private void answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在设置温度", shadowOf((ProgressDialog) dialog).getMessage().toString());
        StandIns.await("the purifier's answer", () -> !dialog.isShowing());
    }

    private String shown(int id) {
        return text(purifier.getWindow().getDecorView(), id);
    }
}
