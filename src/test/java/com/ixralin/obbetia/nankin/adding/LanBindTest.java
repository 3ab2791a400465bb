package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.LanActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.StandIns;
import com.obbetia.core.DeviceInf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Scanning the LAN, where each appliance stands once, and binding an appliance found there that
 * nobody has bound: it is bound with the app maker's service and the cloud, and it shows in the
 * carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class LanBindTest {
    static final String FRIDGE = "02A0B1C2D302";
    static final List<String> ON_THE_LAN = Arrays.asList("02A0B1C2D301", FRIDGE, "02A0B1C2D303", "02A0B1C2D305", "02A0B1C2D306");

    MainActivity main;

    @After
    public void tearDown() {
        StandIns.unbind(main, FRIDGE);
    }

    @Test
    public void bindsTheUnboundApplianceFoundOnTheLan() throws Exception {
        main = AppDriver.loggedIn("lan12345");
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.lan_layout);
        LanActivity lan = next(add, LanActivity.class);
        // the two discovery channels both hear each appliance's answer; it stands once in the list
        StandIns.await("the appliances in the LAN list", () -> lanUids(lan).containsAll(ON_THE_LAN));
        List<String> uids = lanUids(lan);
        assertEquals(uids.toString(), new HashSet<>(uids).size(), uids.size());
        int position = lanRow(lan, FRIDGE);
        StandIns.await("the fridge shown unbound", () -> "未绑定".equals(text(AppDriver.row(lan, R.id.list_view, position), R.id.state_text)));

        tapRow(lan, R.id.list_view, position);
        StandIns.await("the fridge bound", lan::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        back(lan, add);
        back(add, main);
        StandIns.await("the carousel to show the fridge", () -> AppDriver.carousel(main).equals(Collections.singletonList("冰箱")));
    }

    /** The row of the LAN list that shows the appliance, once the scan finds it. */
    static int lanRow(LanActivity lan, String uid) {
        int[] position = {-1};
        StandIns.await(uid + " in the LAN list", () -> (position[0] = lanUids(lan).indexOf(uid)) >= 0);
        return position[0];
    }

    /** The UIDs of the appliances the LAN list shows, in its order. */
    static List<String> lanUids(LanActivity lan) {
        ListView list = lan.findViewById(R.id.list_view);
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            uids.add(((DeviceInf) list.getAdapter().getItem(i)).getDeviceUID());
        }
        return uids;
    }
}
