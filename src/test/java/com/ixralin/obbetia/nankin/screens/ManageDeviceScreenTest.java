package com.ixralin.obbetia.nankin.screens;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AuthorizeDevicesActivity;
import com.ixralin.obbetia.nankin.activity.AuthorizedDevicesActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.ManageDeviceActivity;
import com.ixralin.obbetia.nankin.activity.ShareDeviceActivity;
import com.ixralin.obbetia.nankin.activity.ShareUsersActivity;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The personal page's "设备管理" lists the user's devices with their share action, and leads to
 * the two authorised-device lists (the own devices lead on to their share users).
 */
@RunWith(RobolectricTestRunner.class)
public class ManageDeviceScreenTest {
    static final String WASHER = "02A0B1C2D301";

    MainActivity main;

    @After
    public void tearDown() {
        StandIns.unbind(main, WASHER);
    }

    @Test
    public void manageDevicesListsTheDevicesAndLeadsToSharingAndTheAuthorisedLists() throws Exception {
        main = AppDriver.loggedIn("screens1");
        StandIns.bind(main, WASHER);
        AppDriver.smartServiceBound(RuntimeEnvironment.getApplication());
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 0);
        ManageDeviceActivity manage = next(main, ManageDeviceActivity.class);
        assertEquals("设备管理", text(manage, R.id.title_text));
        assertEquals(1, ((ListView) manage.findViewById(R.id.list_view)).getAdapter().getCount());
        View washer = AppDriver.row(manage, R.id.list_view, 0);
        assertEquals("滚筒洗衣机", ((TextView) washer.findViewById(R.id.title_text)).getText().toString());

        // 授权: the washer's share code, shown as a QR code
        washer.findViewById(R.id.authorize_layout).performClick();
        ShareDeviceActivity share = AppDriver.awaitNext(manage, ShareDeviceActivity.class);
        assertEquals("洗衣机", text(share, R.id.type_text));
        tap(share, R.id.left_layout);
        back(share, manage);

        tap(manage, R.id.authorize_devices_layout);
        AuthorizeDevicesActivity authorize = next(manage, AuthorizeDevicesActivity.class);
        assertEquals(1, ((ListView) authorize.findViewById(R.id.list_view)).getAdapter().getCount());
        AppDriver.row(authorize, R.id.list_view, 0).findViewById(R.id.delete_layout).performClick();
        ShareUsersActivity users = next(authorize, ShareUsersActivity.class);
        assertEquals("分享用户", text(users, R.id.title_text));
        tap(users, R.id.left_layout);
        back(users, authorize);
        tap(authorize, R.id.left_layout);
        back(authorize, manage);

        tap(manage, R.id.authorized_devices_layout);
        AuthorizedDevicesActivity authorized = next(manage, AuthorizedDevicesActivity.class);
        assertEquals("被授权的设备", text(authorized, R.id.title_text));
        assertEquals(0, ((ListView) authorized.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
