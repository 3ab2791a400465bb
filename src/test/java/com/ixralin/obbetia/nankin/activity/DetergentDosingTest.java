package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.open;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ixralin.obbetia.nankin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A23: automatic dosing of the pulsator washer whose model has it (function XZ02), from its
 * settings menu; what the screen shows after each change is the state the stand-in washer answers
 * with.
 */
@RunWith(RobolectricTestRunner.class)
public class DetergentDosingTest extends WasherScreens {

    @Test
    public void detergentAndSoftenerAmountsAreSet() throws Exception {
        logInWith(PULSATOR);
        WasherActivity washer = openWasher(PULSATOR);
        tap(washer, R.id.right_layout);
        WasherSettingActivity settings = open(washer, WasherSettingActivity.class);
        tapItem(settings.findViewById(R.id.list_view), "智能投放");
        IntelligentDeliveryActivity dosing = open(settings, IntelligentDeliveryActivity.class);
        ListView detergent = dosing.findViewById(R.id.detergent_list);
        ListView softener = dosing.findViewById(R.id.cisagent_list);
        assertFalse(detergent.isShown());
        assertFalse(softener.isShown());

        tap(dosing, R.id.detergent_toggle);
        await("detergent dosed", () -> detergent.isShown());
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
        IntelligentDeliveryActivity again = open(settings, IntelligentDeliveryActivity.class);
        ListView detergent2 = again.findViewById(R.id.detergent_list);
        ListView softener2 = again.findViewById(R.id.cisagent_list);
        await("the washer's amounts", () -> "多量".equals(checked(detergent2)) && "少量".equals(checked(softener2)));
        tap(again, R.id.detergent_toggle);
        await("no detergent dosed", () -> !detergent2.isShown());
    }

    /** The label of the checked row. */
    private static String checked(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.isChecked()) {
                return row.getText().toString();
            }
        }
        return null;
    }
}
