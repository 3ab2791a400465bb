package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.dialog;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.dialog.FaultDialog;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The washer screen's error paths against the stand-ins: faults the washer reports (looked up in
 * washer_errors.db; a dialog, shown again after a while if the fault is still there), and a
 * command the washer's board does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WasherErrorsTest extends WasherScreens {

    @Test
    public void faultsShowTheirDialogAndAnUnansweredCommandTimesOut() throws Exception {
        logInWith(DD, CIM, PULSATOR);
        WasherActivity washer = openWasher(DD);
        tap(washer, R.id.switch_on_view);
        await("powered on", () -> washer.findViewById(R.id.switch_layout).isShown());

        // a code washer_errors.db does not know
        StandIns.fault(DD, 42);
        await("unknown fault", () -> "未知故障".equals(text(washer, R.id.state_text)));
        assertFalse(showing(FaultDialog.class));

        StandIns.fault(DD, 3);
        await("fault dialog", () -> showing(FaultDialog.class));
        FaultDialog fault = dialog(FaultDialog.class);
        assertEquals("E30：门锁故障", text(fault, R.id.title_text));
        assertEquals("机门未关好或门锁无法锁上。\n\n解决方法\n检查是否有衣物夹在机门处，关好机门后重新启动；仍报警请联系售后服务。",
                text(fault, R.id.content_text));
        assertEquals("E30：门锁故障", text(washer, R.id.state_text));
        tapItem(washer.findViewById(R.id.grid_view), "洗涤程序");
        assertEquals("请先解除故障!", ShadowToast.getTextOfLatestToast());
        fault.findViewById(R.id.sure_button).performClick();
        assertFalse(fault.isShowing());
        StandIns.fault(DD, 0);
        await("fault cleared", () -> "开机".equals(text(washer, R.id.state_text)));

        // the washer's board does not answer: the command times out and the screen keeps its state
        StandIns.silent(DD, true);
        tap(washer, R.id.child_layout);
        assertTrue(showing(ProgressDialog.class));
        await("timeout", () -> "请求超时！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(showing(ProgressDialog.class));
        assertFalse(washer.findViewById(R.id.child_img).isSelected());
        StandIns.silent(DD, false);
        tap(washer, R.id.child_layout);
        await("locked", () -> washer.findViewById(R.id.child_img).isSelected());
        tap(washer, R.id.child_layout);
        await("unlocked", () -> !washer.findViewById(R.id.child_img).isSelected());
        leave(washer);

        // the CIM washer reminds of a fault still there 5 seconds after it was acknowledged
        WasherActivity cim = openWasher(CIM);
        tap(cim, R.id.switch_on_view);
        await("powered on", () -> cim.findViewById(R.id.switch_layout).isShown());
        StandIns.fault(CIM, 8);
        await("fault dialog", () -> showing(FaultDialog.class));
        assertEquals("E40：电机故障", text(dialog(FaultDialog.class), R.id.title_text));
        dialog(FaultDialog.class).findViewById(R.id.sure_button).performClick();
        long acknowledged = System.currentTimeMillis();
        assertFalse(showing(FaultDialog.class));
        await("the reminder", () -> showing(FaultDialog.class));
        assertTrue(System.currentTimeMillis() - acknowledged > 4000);
        dialog(FaultDialog.class).findViewById(R.id.sure_button).performClick();
        leave(cim);

        // a pulsator fault without a code: its type is the title
        WasherActivity pulsator = openWasher(PULSATOR);
        tap(pulsator, R.id.switch_on_view);
        await("powered on", () -> pulsator.findViewById(R.id.switch_layout).isShown());
        StandIns.fault(PULSATOR, 19);
        await("fault dialog", () -> showing(FaultDialog.class));
        assertEquals("开盖暂停", text(dialog(FaultDialog.class), R.id.title_text));
        assertEquals("开盖暂停", text(pulsator, R.id.state_text));
    }
}
