/*
 * Relies on `CarouselTest`'s setup, which logs in, binds the washer, fridge and purifier, and
 * waits for three cards; its teardown restores and unbinds them. The test reads the three page
 * titles, then uses `show` to swipe to each card. It waits for the values the appliance reports,
 * because a card fills only after querying its appliance. Finally it taps refresh and checks the
 * dialog, the card count and the card shown.
 */
package com.ixralin.obbetia.nankin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tab's carousel shows each bound appliance with the state it reports, and
 * its refresh button reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest extends CarouselTest {

    @Test
    public void carouselShowsEachApplianceLiveAndRefreshes() {
        List<String> titles = new ArrayList<>();
        // Titles are read by position 0 to 2, and `containsAll` then checks the three names
        // whatever order the adapter keeps.
        for (int i = 0; i < 3; i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertTrue(titles.containsAll(List.of("滚筒洗衣机", "冰箱", "净水机")));

        // A card queries its appliance once it is the one shown.
        show(FRIDGE);
        // The card's view is taken once and read again on every poll of the wait below.
        View fridge = card(FRIDGE);
        StandIns.await("the fridge's state", () -> text(fridge, R.id.freezer_value_text).equals("-18℃"));
        assertEquals("冰箱\t(在线)", text(fridge, R.id.title_text));
        assertEquals(View.VISIBLE, fridge.findViewById(R.id.layout_refrigerator).getVisibility());
        assertEquals("4℃", text(fridge, R.id.cold_value_text));
        assertEquals("设定", text(fridge, R.id.model_value_text));
        assertEquals("关", text(fridge, R.id.switch_value_text));
        // `isShown` is false when the layout or any of its parents is not visible.
        assertFalse("this model has no variable room", fridge.findViewById(R.id.change_layout).isShown());

        show(PURIFIER);
        View purifier = card(PURIFIER);
        StandIns.await("the purifier's state", () -> text(purifier, R.id.in_water_value_text).equals("180"));
        assertEquals("12", text(purifier, R.id.out_water_value_text));
        assertEquals("83", text(purifier, R.id.filter_value_text));

        show(WASHER);
        StandIns.await("the washer's state", () -> text(card(WASHER), R.id.wash_time_value_text).equals("关机"));

        // The refresh button reloads the list behind a progress dialog; the card shown stays.
        AppDriver.tap(main, R.id.left_text);
        // The dialog is fetched right after the tap, while it still shows; the wait below polls
        // this same object.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在刷新列表", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // The dialog closing marks the reload as done.
        StandIns.await("the list reloaded", () -> !dialog.isShowing());
        assertEquals(3, pager.getAdapter().getCount());
        // The washer was the card shown before the refresh, via `show(WASHER)`, and must still be.
        assertEquals(WASHER, shownUid());
        // The reloaded card has to report its value again, so the test waits once more.
        StandIns.await("the washer's state again", () -> text(card(WASHER), R.id.wash_time_value_text).equals("关机"));
    }
}
