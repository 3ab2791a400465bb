/*
 * Tests automatic dosing on the pulsator washer in two passes. With the child lock on, tapping the
 * detergent toggle raises a toast and leaves it off. Unlocked, each toggle reveals its amount
 * list, and each amount tapped is awaited until the checked row matches. The dosing screen is then
 * opened afresh to show the amounts come back from the washer, and detergent dosing is turned off.
 * checked reads the list's attached rows, and on reads the toggle's field by reflection.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.open;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.view.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Automatic dosing of the pulsator washer whose model has it (function XZ02), from its
 * settings menu; what the screen shows after each change is the state the stand-in washer answers
 * with. A locked washer takes no change.
 */
@RunWith(RobolectricTestRunner.class)
public class DetergentDosingTest extends WasherScreens {

    @Test
    public void detergentAndSoftenerAmountsAreSet() throws Exception {
        logInWith(PULSATOR);
        WasherActivity washer = openWasher(PULSATOR);
        // locked: the washer takes no change, and the toggle tapped shows what it has
        tap(washer, R.id.child_layout);
        // The lock is taken and confirmed on the washer screen before the settings are opened.
        await("locked", () -> washer.findViewById(R.id.child_img).isSelected());
        tap(washer, R.id.right_layout);
        WasherSettingActivity settings = open(washer, WasherSettingActivity.class);
        ListView menu = settings.findViewById(R.id.list_view);
        // Three entries, one more than the DD washer's two; the extra one is the dosing entry
        // tapped next.
        assertEquals(3, menu.getCount());
        tapItem(menu, "智能投放");
        IntelligentDeliveryActivity dosing = open(settings, IntelligentDeliveryActivity.class);
        tap(dosing, R.id.detergent_toggle);
        assertEquals("请先解除童锁!", ShadowToast.getTextOfLatestToast());
        assertFalse(on(dosing.findViewById(R.id.detergent_toggle)));
        // Both screens are left so the washer screen is on top again for the unlock tap.
        leave(dosing);
        leave(settings);
        tap(washer, R.id.child_layout);
        await("unlocked", () -> !washer.findViewById(R.id.child_img).isSelected());

        tap(washer, R.id.right_layout);
        settings = open(washer, WasherSettingActivity.class);
        tapItem(settings.findViewById(R.id.list_view), "智能投放");
        dosing = open(settings, IntelligentDeliveryActivity.class);
        ListView detergent = dosing.findViewById(R.id.detergent_list);
        ListView softener = dosing.findViewById(R.id.cisagent_list);
        // Both amount lists stay hidden until their toggle is on.
        assertFalse(detergent.isShown());
        assertFalse(softener.isShown());

        tap(dosing, R.id.detergent_toggle);
        await("detergent dosed", () -> detergent.isShown());
        assertTrue(on(dosing.findViewById(R.id.detergent_toggle)));
        // Turning detergent on starts with the row 中量 checked, before any choice is made.
        assertEquals("中量", checked(detergent));
        tapItem(detergent, "多量");
        await("more detergent", () -> "多量".equals(checked(detergent)));
        tap(dosing, R.id.cisagent_toggle);
        await("softener dosed", () -> softener.isShown());
        assertEquals("中量", checked(softener));
        tapItem(softener, "少量");
        await("less softener", () -> "少量".equals(checked(softener)));
        leave(dosing);

        // the washer keeps them: opened again, the screen shows what it answers
        tapItem(settings.findViewById(R.id.list_view), "智能投放");
        // Opened from the same settings screen, since only the dosing screen was left. The await
        // gives the washer's answer time to arrive before the rows are read.
        IntelligentDeliveryActivity again = open(settings, IntelligentDeliveryActivity.class);
        ListView detergent2 = again.findViewById(R.id.detergent_list);
        ListView softener2 = again.findViewById(R.id.cisagent_list);
        await("the washer's amounts", () -> "多量".equals(checked(detergent2)) && "少量".equals(checked(softener2)));
        tap(again, R.id.detergent_toggle);
        await("no detergent dosed", () -> !detergent2.isShown());
        assertFalse(on(again.findViewById(R.id.detergent_toggle)));
    }

    /** The label of the checked row. */
    private static String checked(ListView list) {
        // Only rows attached as children are looked at, so a checked row outside the visible ones
        // also yields null, just as no checked row does.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.isChecked()) {
                return row.getText().toString();
            }
        }
        return null;
    }

    /** Whether the toggle shows on (its knob to the right, green). */
    private static boolean on(ToggleButton toggle) throws Exception {
        // The name must match the field in ToggleButton; if it is renamed there, getDeclaredField
        // throws NoSuchFieldException and the test fails.
        Field state = ToggleButton.class.getDeclaredField("toggleOn");
        // Needed to read the field if it is not public.
        state.setAccessible(true);
        return state.getBoolean(toggle);
    }
}
