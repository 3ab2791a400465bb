/*
 * Walks from the main screen to the add-device form, grants the camera permission and feeds the
 * scanner two rendered Code 128 images. The first code is expected to be refused with a toast and
 * no next screen. The second should open the Wi-Fi configuration screen for model BCD-301WPI with
 * the refrigerator hint. Each scan waits for the capture screen to finish and returns to the form
 * before its result is checked.
 */
package com.ixralin.obbetia.nankin.adding;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;
import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.CaptureActivity;
import com.ixralin.obbetia.nankin.activity.ConfigActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a device by scanning the bar code on its body: the app maker's service names its model
 * and the Wi-Fi set-up screen opens for it; a code the service does not know is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBodyCodeTest {

    @Test
    public void theScannedBodyCodeLeadsToTheSetUpOfItsModel() throws Exception {
        MainActivity main = AppDriver.loggedIn("scan1234");
        // Grants the camera permission on Robolectric's shadow application before the capture
        // screen is opened below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);

        tap(form, R.id.scan_layout);
        CaptureActivity scanner = next(form, CaptureActivity.class);
        // Code128Writer.encode renders the digits as a 400 by 120 BitMatrix, which
        // AppDriver.cameraSees hands to the scanner as what its camera sees.
        AppDriver.cameraSees(scanner, new Code128Writer().encode("123456789012", BarcodeFormat.CODE_128, 400, 120));
        // The capture screen finishing is the sign the code was read.
        StandIns.await("the scanner to read the code", scanner::isFinishing);
        back(scanner, form);
        StandIns.await("the unknown code refused", () -> "请扫描正确的机身码!".equals(ShadowToast.getTextOfLatestToast()));
        Intent started = shadowOf(form).peekNextStartedActivity();
        // A null intent or one with no component both count as no screen started, so a refused
        // code leaves the user on the form.
        assertTrue("no screen started", started == null || started.getComponent() == null);

        tap(form, R.id.scan_layout);
        scanner = next(form, CaptureActivity.class);
        AppDriver.cameraSees(scanner, new Code128Writer().encode("693721020001", BarcodeFormat.CODE_128, 400, 120));
        StandIns.await("the scanner to read the code", scanner::isFinishing);
        back(scanner, form);
        // awaitNext waits for the screen, as the model is named by a service lookup rather than at
        // once.
        ConfigActivity config = AppDriver.awaitNext(form, ConfigActivity.class);
        assertEquals("机型:BCD-301WPI", text(config, R.id.type_text));
        // The hint is compared with the app's own refrigerator string resource, not a literal.
        assertEquals(config.getString(R.string.config_refrigerator_hint), text(config, R.id.config_hint_text));
    }
}
