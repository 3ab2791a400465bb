/*
 * Checks the case where a second account, registered and bound through StandIns.Phone, already
 * owns the fridge. The LAN list then shows the fridge as bound, and tapping its row only raises a
 * toast. The LAN screen stays open and the device manager gains no entry for the UID. tearDown
 * undoes the owner's binding so later tests find the fridge free.
 */
package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.LanActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding from the LAN an appliance that another account has bound: its module says it is bound,
 * the user is told so and stays on the LAN list.
 */
@RunWith(RobolectricTestRunner.class)
public class LanBindRefusedTest {
    /**
     * Reuses LanBindTest's UID, so both tests act on the same fridge on the LAN.
     */
    static final String FRIDGE = LanBindTest.FRIDGE;

    /**
     * The other account's phone; tearDown unbinds the fridge through it.
     */
    StandIns.Phone owner;

    @After
    public void tearDown() throws Exception {
        owner.unbind(FRIDGE);
    }

    @Test
    public void anApplianceBoundToAnotherAccountIsRefused() throws Exception {
        // another account has bound the fridge, from its own phone
        owner = StandIns.Phone.register("other123");
        owner.bind(FRIDGE);

        MainActivity main = AppDriver.loggedIn("lan12345");
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.lan_layout);
        LanActivity lan = next(add, LanActivity.class);
        int position = LanBindTest.lanRow(lan, FRIDGE);
        // The row's state text comes from the scan, so the test waits for 已绑定 (bound) before
        // tapping the row.
        StandIns.await("the fridge shown bound", () -> "已绑定".equals(AppDriver.text(AppDriver.row(lan, R.id.list_view, position), R.id.state_text)));
        tapRow(lan, R.id.list_view, position);
        assertEquals("该设备已被其他用户绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(lan.isFinishing());
        // A null lookup shows the refused binding added nothing to this account's devices.
        assertNull(API.getDeviceManager(main).getDeviceByID(FRIDGE));
    }
}
