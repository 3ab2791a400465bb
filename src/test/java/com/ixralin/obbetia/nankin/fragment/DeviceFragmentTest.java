package com.ixralin.obbetia.nankin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.RefrigeratorActivity;
import com.ixralin.obbetia.nankin.activity.WasherActivity;
import com.ixralin.obbetia.nankin.activity.WaterPurifierActivity;
import com.ixralin.obbetia.nankin.base.LibApplication;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A card of the carousel opens its appliance's control screen; the washer's once its model's
 * functions have come from the cloud, if its card is still there. A purifier card shows no
 * filter value while no filter days are counted.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest extends CarouselTest {

    @Test
    public void eachCardOpensItsControlScreen() throws Exception {
        open(FRIDGE, R.id.freezer_value_text, "-18℃");
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(FRIDGE, intent.getStringExtra("putStrValue"));
        assertEquals("BCD-450WGI", intent.getStringExtra("modelName"));
        RefrigeratorActivity fridge = AppDriver.open(main, RefrigeratorActivity.class);
        assertEquals("冰箱", text(fridge.getWindow().getDecorView(), R.id.title_text));
        StandIns.await("the fridge screen's state", () -> fridge.findViewById(R.id.set_text).isSelected());
        AppDriver.tap(fridge, R.id.left_layout);
        assertTrue(fridge.isFinishing());
        AppDriver.back(fridge);

        open(PURIFIER, R.id.in_water_value_text, "180");
        WaterPurifierActivity purifier = AppDriver.open(main, WaterPurifierActivity.class);
        assertEquals("净水器", text(purifier.getWindow().getDecorView(), R.id.title_text));
        assertEquals("180", text(purifier.getWindow().getDecorView(), R.id.in_water_quality_val_text));
        AppDriver.tap(purifier, R.id.left_layout);
        AppDriver.back(purifier);
        // a purifier whose filter has no days counted yet (both counters 0); the stand-in's own
        // answers are held back meanwhile
        StandIns.silent(PURIFIER, true);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] freshFilter = new byte[37];
            freshFilter[3] = 0x24;
            main.sendBroadcast(new Intent(main.getMClassName() + ".Device.Data.Change")
                    .putExtra("uid", PURIFIER).putExtra("data", freshFilter));
            StandIns.await("the fresh filter shown", () -> text(card(PURIFIER), R.id.filter_value_text).equals("- -"));
        } finally {
            StandIns.silent(PURIFIER, false);
        }

        open(WASHER, R.id.wash_time_value_text, "关机");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在查询功能列表", shadowOf((ProgressDialog) dialog).getMessage().toString());
        StandIns.await("the washer screen started", () -> started(WasherActivity.class));
        assertFalse(dialog.isShowing());
        assertEquals(WASHER, shadowOf(main).peekNextStartedActivity().getStringExtra("putStrValue"));
        assertEquals("F101416LDiB", shadowOf(main).peekNextStartedActivity().getStringExtra("modelName"));
        // the model's function codes, grouped by their first two letters, with the washer's values
        assertEquals("7", ((LibApplication) main.getApplication()).getFunctions().get("XA").get("XA01"));
        WasherActivity washer = AppDriver.open(main, WasherActivity.class);
        AppDriver.back(washer);

        // The phone is turned while the functions are queried: the card that asked is gone.
        LibApplication app = (LibApplication) main.getApplication();
        app.setFunctions(null);
        card(WASHER).findViewById(R.id.root_layout).performClick();
        main.recreate();
        StandIns.await("the functions' answer", () -> app.getFunctions() != null);
    }

    /** Whether main has started that screen next (other intents, such as permission requests, skipped). */
    private boolean started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(main).peekNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
            shadowOf(main).getNextStartedActivity();
        }
        return next != null;
    }
}
