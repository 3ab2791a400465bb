package com.ixralin.obbetia.nankin.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.adapter.ViewPagerAdapter;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Before;

/**
 * The device tab with the stand-in washer, fridge and purifier bound to a fresh account (stubs/run):
 * logs in from the app's start, binds them, waits for their three cards; afterwards puts them back
 * as they left the factory and unbinds them, for other tests. Subclasses hold one test each (one
 * JVM per test class).
 */
public abstract class CarouselTest {
    public static final String WASHER = "02A0B1C2D301";
    public static final String FRIDGE = "02A0B1C2D302";
    public static final String PURIFIER = "02A0B1C2D303";

    protected MainActivity main;
    protected ViewPager pager;

    @Before
    public void setUp() throws Exception {
        main = AppDriver.loggedIn("carousel-pass");
        StandIns.bind(main, WASHER, FRIDGE, PURIFIER);
        pager = main.findViewById(R.id.pager);
        StandIns.await("three cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            for (String uid : new String[]{WASHER, FRIDGE, PURIFIER}) {
                StandIns.unplug(uid, false);
                StandIns.factory(uid);
            }
            StandIns.unbind(main, WASHER, FRIDGE, PURIFIER);
        }
    }

    protected int indexOf(String uid) {
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (uid.equals(adapter.getItem(i).getArguments().getString("uid"))) {
                return i;
            }
        }
        throw new AssertionError("no card for " + uid);
    }

    /** The UID of the card shown. */
    protected String shownUid() {
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getArguments().getString("uid");
    }

    /** Swipes the carousel to the appliance's card. */
    protected void show(String uid) {
        AppDriver.swipe(pager, indexOf(uid) - pager.getCurrentItem());
        assertEquals(uid, shownUid());
    }

    protected View card(String uid) {
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(indexOf(uid)).getView();
    }

    /** Swipes to the appliance's card, waits until it shows the appliance's state, and taps it. */
    protected void open(String uid, int valueId, String value) {
        show(uid);
        StandIns.await(uid + "'s card", () -> text(card(uid), valueId).equals(value));
        card(uid).findViewById(R.id.root_layout).performClick();
        StandIns.await("the tap handled", () -> true);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
