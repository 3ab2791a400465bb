package com.ixralin.obbetia.nankin.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.WaterPurifierActivity;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the carousel rests on: a card follows its appliance going offline and coming back, an
 * offline appliance's screen still opens, and an appliance taken off the account leaves the
 * carousel without moving it off the card shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselOfflineTest extends CarouselTest {

    @Test
    public void cardFollowsItsApplianceOfflineAndAway() throws Exception {
        show(FRIDGE);
        View fridge = card(FRIDGE);
        StandIns.await("the fridge's state", () -> text(fridge, R.id.freezer_value_text).equals("-18℃"));

        StandIns.unplug(FRIDGE, true);
        StandIns.await("the fridge offline", () -> text(fridge, R.id.title_text).equals("冰箱\t(离线)"));
        assertEquals("", text(fridge, R.id.freezer_value_text));
        assertEquals("", text(fridge, R.id.model_value_text));
        StandIns.unplug(FRIDGE, false);
        StandIns.await("the fridge back", () -> text(fridge, R.id.title_text).equals("冰箱\t(在线)")
                && text(fridge, R.id.freezer_value_text).equals("-18℃"));

        // The screen of an appliance that is offline, and has not reported yet, opens all the same.
        StandIns.unplug(PURIFIER, true);
        StandIns.await("the purifier offline", () -> !API.getTransmitManager(main).isOnline(PURIFIER));
        show(PURIFIER);
        StandIns.await("the purifier offline", () -> text(card(PURIFIER), R.id.title_text).equals("净水器\t(离线)"));
        card(PURIFIER).findViewById(R.id.root_layout).performClick();
        WaterPurifierActivity purifier = AppDriver.open(main, WaterPurifierActivity.class);
        assertEquals("- -", text(purifier.getWindow().getDecorView(), R.id.filter_val_text));
        AppDriver.tap(purifier, R.id.left_layout);
        AppDriver.back(purifier);
        StandIns.unplug(PURIFIER, false);
        show(FRIDGE);

        // An appliance removed from the account (elsewhere) leaves; the card shown stays shown.
        API.getDeviceManager(main).deleteDevice(API.getDeviceManager(main).getDeviceByID(WASHER));
        StandIns.await("two cards", () -> pager.getAdapter().getCount() == 2);
        assertEquals(FRIDGE, shownUid());
        StandIns.await("the fridge's state", () -> text(card(FRIDGE), R.id.freezer_value_text).equals("-18℃"));
    }
}
