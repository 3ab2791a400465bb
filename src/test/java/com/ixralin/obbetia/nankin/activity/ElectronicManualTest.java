package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.open;
import static com.ixralin.obbetia.nankin.AppDriver.shows;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.ixralin.obbetia.nankin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The washer's settings menu and its electronic manual (programs from
 * RollingModels.json, the attention pages, the faults of washer_errors.db), for a drum washer and
 * for the pulsator washer.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicManualTest extends WasherScreens {

    @Test
    public void settingsMenuOpensTheManualOfEachWasher() throws Exception {
        logInWith(DD, PULSATOR);
        WasherActivity washer = openWasher(DD);
        tap(washer, R.id.right_layout);
        WasherSettingActivity settings = open(washer, WasherSettingActivity.class);
        ListView menu = settings.findViewById(R.id.list_view);
        assertEquals(2, menu.getCount());
        assertTrue(shows(menu, "电子说明书") && shows(menu, "客服热线"));

        tapItem(menu, "电子说明书");
        ElectronicManualActivity manual = open(settings, ElectronicManualActivity.class);
        ListView programs = manual.findViewById(R.id.list_view);
        assertEquals(17, programs.getCount());
        expand(programs, "标准洗");
        assertTrue(shows(programs, "洗衣模式：标准洗\n对象种类：棉、麻、化纤及混纺织物\n最大洗涤容量：10kg\n洗涤剂用量：标准用量"));

        tab(manual, "注意事项");
        ListView attention = manual.findViewById(R.id.list_view);
        assertEquals(3, attention.getCount());
        tapItem(attention, "洗涤提示");
        AttentionWashActivity wash = open(manual, AttentionWashActivity.class);
        assertEquals("洗涤提示", text(wash, R.id.title_text));
        leave(wash);

        tab(manual, "故障说明");
        ListView faults = manual.findViewById(R.id.list_view);
        assertEquals(9, faults.getCount());
        assertEquals("E10故障", title(faults, 0));
        assertEquals("E42故障", title(faults, 8));
        expand(faults, "E30故障");
        assertTrue(shows(faults, "机门未关好或门锁无法锁上。"));
        leave(manual);
        leave(settings);
        leave(washer);

        // the pulsator's manual: a picture of its programs and attention pages, its own faults
        WasherActivity pulsator = openWasher(PULSATOR);
        tap(pulsator, R.id.right_layout);
        settings = open(pulsator, WasherSettingActivity.class);
        menu = settings.findViewById(R.id.list_view);
        assertEquals(3, menu.getCount());
        tapItem(menu, "电子说明书");
        manual = open(settings, ElectronicManualActivity.class);
        assertFalse(manual.findViewById(R.id.list_view).isShown());
        assertTrue(manual.findViewById(R.id.model_img).isShown());
        tab(manual, "故障说明");
        faults = manual.findViewById(R.id.list_view);
        assertEquals(6, faults.getCount());
        assertEquals("E1故障", title(faults, 0));
        assertEquals("E9故障", title(faults, 5));
    }

    /** Taps the tab of the manual with this label (Robolectric's TabHost keeps its tabs by label, without views). */
    private static void tab(ElectronicManualActivity manual, String label) {
        FragmentTabHost host = manual.findViewById(R.id.tab_host);
        host.setCurrentTabByTag(label);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the header of the row showing title, which unfolds its content. */
    private static void expand(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = list.getChildAt(i).findViewById(R.id.header_layout);
            if (shows(header, title)) {
                header.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The title of the list's row at this position. */
    private static String title(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.title_text);
    }
}
