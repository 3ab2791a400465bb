package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding from the LAN an appliance that another account has bound: the cloud refuses, the user
 * is told why and stays on the LAN list.
 */
@RunWith(RobolectricTestRunner.class)
public class LanBindRefusedTest {
    static final String NEW_FRIDGE = "02A0B1C2D304";

    StandIns.Phone owner;

    @After
    public void tearDown() throws Exception {
        owner.unbind(NEW_FRIDGE);
    }

    @Test
    public void theCloudRefusesAnApplianceBoundToAnotherAccount() throws Exception {
        // another account has bound the fresh fridge, from its own phone
        owner = StandIns.Phone.register("other123");
        AppDriver.phone();
        StandIns.configured(RuntimeEnvironment.getApplication(), NEW_FRIDGE);
        owner.bind(NEW_FRIDGE);

        MainActivity main = AppDriver.loggedIn("lan12345");
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.lan_layout);
        LanActivity lan = next(add, LanActivity.class);
        tapRow(lan, R.id.list_view, LanBindTest.lanRow(lan, NEW_FRIDGE));
        StandIns.await("the refusal", () -> "设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lan.isFinishing());
        assertNull(API.getDeviceManager(main).getDeviceByID(NEW_FRIDGE));
    }
}
