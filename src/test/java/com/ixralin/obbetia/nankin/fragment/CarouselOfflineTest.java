package com.ixralin.obbetia.nankin.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixralin.obbetia.nankin.R;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the carousel rests on: a card follows its appliance going offline and coming back, and an
 * appliance taken off the account leaves the carousel without moving it off the card shown.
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

        // An appliance removed from the account (elsewhere) leaves; the card shown stays shown.
        API.getDeviceManager(main).deleteDevice(API.getDeviceManager(main).getDeviceByID(WASHER));
        StandIns.await("two cards", () -> pager.getAdapter().getCount() == 2);
        assertEquals(FRIDGE, shownUid());
        StandIns.await("the fridge's state", () -> text(card(FRIDGE), R.id.freezer_value_text).equals("-18℃"));
    }
}
