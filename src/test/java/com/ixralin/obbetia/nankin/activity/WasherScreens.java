package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.dialog;
import static com.ixralin.obbetia.nankin.AppDriver.popup;
import static com.ixralin.obbetia.nankin.AppDriver.shows;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.ViewPagerAdapter;
import com.obbetia.StandIns;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/**
 * The washer screens against the stand-ins (stubs/run): a fresh account from the app's start with
 * the stand-in washers bound, a washer's screen opened from the device carousel. The washers are
 * left as they were found: back to their factory settings, answering, and unbound, so that other
 * tests may bind them.
 * Subclasses hold one test each (one JVM per test class).
 */
public abstract class WasherScreens {
    /** The drum washer of the DD board, of the CIM board, and the pulsator washer (model with automatic dosing). */
    static final String DD = "02A0B1C2D301";
    static final String CIM = "02A0B1C2D305";
    static final String PULSATOR = "02A0B1C2D306";

    protected MainActivity main;
    private final List<String> bound = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (String uid : bound) {
            StandIns.silent(uid, false);
            StandIns.factory(uid);
        }
        if (main != null) {
            StandIns.unbind(main, bound.toArray(new String[0]));
        }
    }

    /** Logs a fresh account in from the app's start and binds these washers to it. */
    protected void logInWith(String... uids) throws Exception {
        main = AppDriver.loggedIn("washer-pass");
        StandIns.bind(main, uids);
        for (String uid : uids) {
            bound.add(uid);
        }
    }

    /**
     * Opens the washer's screen from its card in the carousel, once the card shows it online: the
     * card asks the cloud for the model's functions, then starts the screen.
     */
    protected WasherActivity openWasher(String uid) {
        ViewPager pager = main.findViewById(R.id.pager);
        await("a card for " + uid, () -> card(pager, uid) >= 0);
        AppDriver.swipe(pager, card(pager, uid) - pager.getCurrentItem());
        View card = ((ViewPagerAdapter) pager.getAdapter()).getItem(card(pager, uid)).getView();
        await(uid + " online", () -> text(card, R.id.title_text).endsWith("(在线)"));
        card.findViewById(R.id.root_layout).performClick();
        await("the washer screen started", () -> {
            Intent next;
            while ((next = shadowOf(main).peekNextStartedActivity()) != null && (next.getComponent() == null
                    || !next.getComponent().getClassName().equals(WasherActivity.class.getName()))) {
                shadowOf(main).getNextStartedActivity();
            }
            return next != null;
        });
        WasherActivity washer = AppDriver.open(main, WasherActivity.class);
        await("the washer's state", () -> !text(washer, R.id.title_text).isEmpty());
        return washer;
    }

    /** Leaves a screen by its back button; the screen it came from comes back. */
    static void leave(Activity screen) {
        AppDriver.tap(screen, R.id.left_layout);
        AppDriver.back(screen);
    }

    /** The position of the appliance's card, or -1. */
    private static int card(ViewPager pager, String uid) {
        ViewPagerAdapter cards = (ViewPagerAdapter) pager.getAdapter();
        for (int i = 0; cards != null && i < cards.getCount(); i++) {
            if (uid.equals(cards.getItem(i).getArguments().getString("uid"))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks an option of a grid item in its popup; waits until the washer's answer shows value. */
    static void choose(WasherActivity washer, String item, String option, String value) {
        GridView grid = washer.findViewById(R.id.grid_view);
        tapItem(grid, item);
        tapItem((GridView) popup().findViewById(R.id.gridView), option);
        await(item + " " + value, () -> shows(grid, value));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean showing(Class<? extends Dialog> kind) {
        try {
            dialog(kind);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
