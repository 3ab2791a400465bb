package com.ixralin.obbetia.nankin.screens;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.LanActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list's add button opens the add-device screen, which leads to the body code form
 * (scan, type or pick a model) and to the LAN scan.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScreenTest {

    @Test
    public void addDeviceLeadsToTheBodyCodeFormAndTheLanScan() throws Exception {
        MainActivity main = AppDriver.loggedIn("screens1");
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        assertEquals("添加设备", text(add, R.id.title_text));

        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);
        assertTrue(form.findViewById(R.id.scan_layout).isShown());
        tap(form, R.id.left_layout);
        back(form, add);

        tap(add, R.id.lan_layout);
        LanActivity lan = next(add, LanActivity.class);
        assertEquals("局域网设备", text(lan, R.id.title_text));
    }
}
