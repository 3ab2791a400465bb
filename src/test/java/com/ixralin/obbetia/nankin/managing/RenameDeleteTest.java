package com.ixralin.obbetia.nankin.managing;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapDialog;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.ManageDeviceActivity;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.ixralin.obbetia.nankin.dialog.InputDialog;
import com.obbetia.API;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Managing devices: renaming the washer (its Wi-Fi module takes the name, reports it back and
 * tells the cloud), then deleting it (the cloud unbinds it).
 */
@RunWith(RobolectricTestRunner.class)
public class RenameDeleteTest {
    static final String WASHER = "02A0B1C2D301";

    /**
     * Kept as a field so `tearDown` can unbind through the same activity.
     */
    MainActivity main;

    @After
    public void tearDown() {
        // Runs after the test whether it passed or not, so later tests find the washer unbound.
        StandIns.unbind(main, WASHER);
    }

    @Test
    public void renamesAndDeletesTheWasher() throws Exception {
        main = AppDriver.loggedIn("manage12");
        StandIns.bind(main, WASHER);
        // The carousel must list exactly one title, the washer's.
        StandIns.await("the carousel to show the washer", () -> AppDriver.carousel(main).equals(Collections.singletonList("滚筒洗衣机")));
        // `smartServiceBound` is called before the manage screen is opened.
        AppDriver.smartServiceBound(RuntimeEnvironment.getApplication());
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 0);
        ManageDeviceActivity manage = next(main, ManageDeviceActivity.class);
        ListView devices = manage.findViewById(R.id.list_view);
        // The list fills asynchronously, so the test waits for one row rather than asserting.
        StandIns.await("the washer in the list", () -> devices.getAdapter().getCount() == 1);

        assertEquals("滚筒洗衣机", name(manage));
        rename(manage, "阳台洗衣机");

        // the module told the cloud: after the device list is fetched anew the list shows the name
        tap(manage, R.id.left_layout);
        back(manage, main);
        AppDriver.devicesPage(main);
        // The fetch time is taken before the refresh tap. A strictly later time then proves a new
        // list came from the cloud, rather than the old one being reused.
        long fetched = API.getDeviceManager(main).getUserDevicesListUpdateTime();
        tap(main, R.id.left_text);
        StandIns.await("the cloud's list fetched", () -> API.getDeviceManager(main).getUserDevicesListUpdateTime() > fetched);
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 0);
        // `manage` now refers to a new instance, which the list checks below use.
        manage = next(main, ManageDeviceActivity.class);
        assertEquals("阳台洗衣机", name(manage));
        // (the washer keeps its own name for the tests that follow)
        rename(manage, "滚筒洗衣机");

        // The delete action sits in the row's own `delete_layout`, clicked directly rather than by
        // swiping.
        AppDriver.row(manage, R.id.list_view, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals("确定删除该设备吗?", text(AppDriver.dialog(AlertDialog.class).findViewById(R.id.dialog_layout), R.id.content_text));
        tapDialog(AlertDialog.class, R.id.sure_button);
        StandIns.await("the washer deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // `manage` is assigned twice, so it is not effectively final; this copy lets the lambdas
        // below read it.
        ManageDeviceActivity list = manage;
        // The list view is looked up on every poll until the adapter is empty.
        StandIns.await("the list without the washer", () -> ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() == 0);
        tap(list, R.id.left_layout);
        back(list, main);
        AppDriver.devicesPage(main);
        // After the delete, the devices page must show no cards.
        StandIns.await("the carousel without the washer", () -> AppDriver.carousel(main).isEmpty());
        assertNull(API.getDeviceManager(main).getDeviceByID(WASHER));
    }

    /** Swipe menu 修改: the name typed into the dialog goes to the washer's module. */
    private static void rename(ManageDeviceActivity manage, String name) {
        // Clearing the toasts stops the first rename's "修改成功" from satisfying the wait in the
        // second rename.
        ShadowToast.reset();
        AppDriver.row(manage, R.id.list_view, 0).findViewById(R.id.modify_layout).performClick();
        InputDialog dialog = AppDriver.dialog(InputDialog.class);
        assertEquals("修改设备名称", text(dialog.findViewById(R.id.dialog_layout), R.id.title_text));
        ((TextView) dialog.findViewById(R.id.edit_text)).setText(name);
        tapDialog(InputDialog.class, R.id.sure_button);
        // The toast shows only after the module has taken the name, so the test waits for it.
        StandIns.await("the module to take the name", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row's title must already read the new name once the toast has shown.
        assertEquals(name, name(manage));
    }

    /**
     * Reads row 0's title; the test keeps just one device in the list.
     */
    private static String name(ManageDeviceActivity manage) {
        return text(AppDriver.row(manage, R.id.list_view, 0), R.id.title_text);
    }
}
