/*
 * Provisions a fresh fridge end to end. The phone is put on a named Wi-Fi network and the fridge
 * reset to wait for credentials. The test then picks the fridge's model, types the Wi-Fi password
 * on the configuration screen, and waits up to a minute for that screen to finish with the 绑定成功
 * toast. It backs out through every screen it opened, in reverse order, and expects the carousel
 * to hold exactly one card, 冰箱. tearDown unbinds the fridge so each run starts from an unbound
 * fridge.
 */
package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.ConfigActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.SelectedDeviceActivity;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Picking the new fridge's model, then smart-config: the fridge joins the Wi-Fi, the app finds it
 * on the LAN and binds it (the app maker's service and the cloud), and it shows in the carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {
    /**
     * A different UID from LanBindTest's fridge, so the two tests bind different appliances.
     */
    static final String NEW_FRIDGE = "02A0B1C2D304";

    MainActivity main;

    @After
    public void tearDown() {
        StandIns.unbind(main, NEW_FRIDGE);
    }

    @Test
    public void provisionsTheNewFridgeBindsItAndShowsItInTheCarousel() throws Exception {
        main = AppDriver.loggedIn("config1");
        // Names the network the configuration screen reports as current, checked below as
        // 当前网络：HomeWiFi.
        AppDriver.onWifi("HomeWiFi");
        // the fresh fridge waits for its Wi-Fi credentials (an earlier test may have put it on the network)
        StandIns.wifiReset(main, NEW_FRIDGE);
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);
        tap(form, R.id.warning_layout);
        SelectedDeviceActivity selected = next(form, SelectedDeviceActivity.class);
        ListView models = selected.findViewById(R.id.list_view);
        // The model list first fills with washer models, and the fridge tab is only tapped after
        // that load.
        StandIns.await("the washer models", () -> models.getAdapter().getCount() > 0);
        tap(selected, R.id.refrigerator_layout);
        StandIns.await("the fridge models", () -> models.getAdapter().getCount() == 2);
        // The two fridge models come in no fixed order, so the row is picked by name: row 0 if it
        // holds BCD-301WPI, otherwise row 1.
        int position = ((DeviceModelList.DeviceModel) models.getAdapter().getItem(0)).getModel_name().equals("BCD-301WPI") ? 0 : 1;
        tapRow(selected, R.id.list_view, position);

        ConfigActivity config = next(selected, ConfigActivity.class);
        assertEquals("机型:BCD-301WPI", text(config, R.id.type_text));
        assertEquals("当前网络：HomeWiFi", text(config, R.id.network_name_text));
        EditText password = config.findViewById(R.id.input_password_edit);
        password.requestFocus();
        password.setText("secret-pass");
        tap(config, R.id.next_btn);
        // Waits up to 60000 ms, since joining the Wi-Fi, LAN discovery and binding all run before
        // the screen finishes.
        StandIns.await("the fridge provisioned and bound", 60000, config::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Each back names the screen expected to return, undoing the forward steps one by one.
        back(config, selected);
        back(selected, form);
        back(form, add);
        back(add, main);
        // Only the single fridge card may show, as the account was freshly created.
        StandIns.await("the carousel to show the fridge", () -> AppDriver.carousel(main).equals(Collections.singletonList("冰箱")));
    }
}
