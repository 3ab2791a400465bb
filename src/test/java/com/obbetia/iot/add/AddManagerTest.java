/*
 * Drives one appliance through adding with Robolectric. The phone is marked as on Wi-Fi and logged
 * out, the add manager is given Wi-Fi credentials and starts configuring a refrigerator, and the
 * test polls until the fridge with UID NEW_FRIDGE shows up as available. It then checks that the
 * ignore list hides and restores the fridge, adds it, and waits for the listener to report it in
 * the ADDED list. waitFor runs the main looper between checks so posted callbacks are delivered.
 * The finally blocks stop configuration and delete the device even when an assertion fails.
 */
package com.obbetia.iot.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obbetia.API;
import com.obbetia.core.AddListType;
import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.core.WiFiPassword;
import com.obbetia.login.LoginManagerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Adding an appliance against the appliance stand-in (run through stubs/run): the fresh fridge is
 * given the Wi-Fi through API.getAddManager, found on the LAN, ignored, then added to the phone's
 * devices. The phone is on Wi-Fi, with no account logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddManagerTest {
    static final String NEW_FRIDGE = "02A0B1C2D304";

    @Test
    public void newApplianceConfiguredIgnoredThenAdded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow reports a connected Wi-Fi network as the active one, so the SDK
        // sees the phone on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginManagerInterface login = API.getLoginManager(context);
        // Logs out any account an earlier test in the same process left, so the run starts with
        // none.
        if (login.getAccount(null) != null) {
            login.logout(login.getAccount(null));
        }

        AddManagerInterface add = API.getAddManager(context);
        // Thread-safe list that the listener writes and waitFor reads; it only ever receives
        // NEW_FRIDGE, so being non-empty is the signal.
        List<String> addedLists = new CopyOnWriteArrayList<>();
        add.addListener(new AddManagerListener() {
            @Override
            public void onScanCode(boolean isOnline, int code, String desc) {
            }

            @Override
            public void onListChange(AddListType type, List<DeviceInf> infos) {
                if (type == AddListType.ADDED && contains(infos, NEW_FRIDGE)) {
                    addedLists.add(NEW_FRIDGE);
                }
            }

            @Override
            public boolean isNeedAutoConfig() {
                return false;
            }

            @Override
            public void acquirePassword(String SSID) {
                // The password is supplied before config, so a request for it fails the test.
                fail("the Wi-Fi password was set");
            }
        });

        add.setWiFiPassword(new WiFiPassword("HomeWiFi", "secret-pass"));
        add.config(DeviceBaseBuilder.newBaseBuilder().type(TARGET_TYPE.REFRIGERATOR.getName())
                .model(TARGET_NAME.REFRIGERATOR_OBBETIA.getName()).build());
        assertTrue(API.getConfigManager(context).isConfig());
        // One-element array so the lambda can update the last refresh time; starting at 0 makes
        // the first poll refresh at once, then about every 2000 ms.
        long[] lastSearch = {0};
        try {
            waitFor("the new fridge among the available devices", 60000, () -> {
                if (System.currentTimeMillis() - lastSearch[0] > 2000) {
                    lastSearch[0] = System.currentTimeMillis();
                    add.refresh();
                }
                return contains(add.getDeviceList(AddListType.AVAILABLE), NEW_FRIDGE);
            });
        } finally {
            // Stops configuring whether the fridge appeared or waitFor timed out.
            API.getConfigManager(context).stopConfig();
        }
        // The credentials set above are kept, and the first saved entry holds their password.
        assertEquals("secret-pass", add.getSavedWiFiList().get(0).getPassword());
        // Taken before ignoring so the same DeviceInf can be handed to addAvailable later.
        DeviceInf fridge = find(add.getDeviceList(AddListType.AVAILABLE), NEW_FRIDGE);

        // Ignoring hides the fridge from AVAILABLE, and the ignore list then holds exactly its
        // UID; clearing the list brings the fridge back.
        assertTrue(add.addIgnore(NEW_FRIDGE));
        assertFalse(contains(add.getDeviceList(AddListType.AVAILABLE), NEW_FRIDGE));
        assertEquals(List.of(NEW_FRIDGE), add.getIgnoreList());
        assertTrue(add.clearIgnoreList());
        assertTrue(contains(add.getDeviceList(AddListType.AVAILABLE), NEW_FRIDGE));

        try {
            assertTrue(add.addAvailable(fridge));
            // Waits up to 10 s for onListChange to report an ADDED list containing the fridge.
            waitFor("the new fridge added", 10000, () -> !addedLists.isEmpty());
            assertTrue(contains(add.getDeviceList(AddListType.ADDED), NEW_FRIDGE));
            assertFalse(contains(add.getDeviceList(AddListType.AVAILABLE), NEW_FRIDGE));
        } finally {
            // Removes the fridge from the phone's devices even when an assertion failed, so it is
            // not left added.
            API.getDeviceManager(context).deleteDevice(fridge);
        }
    }

    private static void waitFor(String what, long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the main looper's queued tasks each round, so listener callbacks posted to it
            // are delivered while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so it still passes when it turns true
            // on the last round; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    private static DeviceInf find(List<DeviceInf> devices, String uid) {
        for (DeviceInf device : devices) {
            // Comparing from the uid side keeps a device without a UID from throwing; the first
            // match wins, and null means none.
            if (uid.equals(device.getDeviceUID())) {
                return device;
            }
        }
        return null;
    }

    private static boolean contains(List<DeviceInf> devices, String uid) {
        return find(devices, uid) != null;
    }
}
