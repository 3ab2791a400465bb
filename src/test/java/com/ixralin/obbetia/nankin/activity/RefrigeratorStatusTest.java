package com.ixralin.obbetia.nankin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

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
 * What the fridge's screen rests on: its status frames shown as fault texts and running speeds,
 * and a command the fridge does not answer (it is off the mains) timing out.
 */
@RunWith(RobolectricTestRunner.class)
public class RefrigeratorStatusTest extends CarouselTest {
    private RefrigeratorActivity fridge;

    @Test
    public void faultsAndSpeedsShownAndAnUnansweredCommandTimesOut() throws Exception {
        StandIns.fault(FRIDGE, 7);
        open(FRIDGE, R.id.freezer_value_text, "-18℃");
        fridge = AppDriver.open(main, RefrigeratorActivity.class);
        StandIns.await("the fridge's state", () -> fridge.findViewById(R.id.set_text).isSelected());
        // A state kept from before the fault may be shown first: the fault comes with a later frame.
        StandIns.await("the fridge's fault", () -> fridge.findViewById(R.id.abnormal_layout).isShown());
        assertEquals("故障代码: dR 门开报警", shown(R.id.abnormal_text));
        // compressor gear 2 and fan gear 1
        assertEquals("3000", shown(R.id.frequency_conversion_text));
        assertEquals("1100", shown(R.id.fan_text));

        // The next status carries a code the screen has no text for, then none.
        StandIns.fault(FRIDGE, 12);
        AppDriver.tap(fridge, R.id.frappe_text);
        answered("正在打开冰饮功能");
        StandIns.await("the ice drink on", () -> fridge.findViewById(R.id.frappe_text).isSelected());
        StandIns.await("the unknown fault", () -> "未知故障 [12]".equals(shown(R.id.abnormal_text)));
        StandIns.fault(FRIDGE, 0);
        AppDriver.tap(fridge, R.id.frappe_text);
        answered("正在关闭冰饮功能");
        StandIns.await("the ice drink off", () -> !fridge.findViewById(R.id.frappe_text).isSelected());
        StandIns.await("no fault", () -> fridge.findViewById(R.id.abnormal_layout).getVisibility() == View.GONE);

        StandIns.unplug(FRIDGE, true);
        StandIns.await("the fridge offline", () -> !API.getTransmitManager(main).isOnline(FRIDGE));
        AppDriver.tap(fridge, R.id.holiday_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在切换假日模式", shadowOf((ProgressDialog) dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        StandIns.await("the command timing out", () -> !dialog.isShowing());
        assertEquals("请求超时！", ShadowToast.getTextOfLatestToast());
        assertTrue(fridge.findViewById(R.id.set_text).isSelected());
        assertFalse(fridge.findViewById(R.id.holiday_text).isSelected());
        // Plugged in again, the fridge gets the command the phone kept for it.
        StandIns.unplug(FRIDGE, false);
        StandIns.await("the kept command answered", () -> fridge.findViewById(R.id.holiday_text).isSelected());
    }

    /**
     * The command's progress dialog closes on the fridge's next status frame (which may still answer
     * the screen's query: callers wait for the state they asked for).
     */
    private void answered(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf((ProgressDialog) dialog).getMessage().toString());
        StandIns.await("the fridge's answer", () -> !dialog.isShowing());
    }

    private String shown(int id) {
        return text(fridge.getWindow().getDecorView(), id);
    }
}
