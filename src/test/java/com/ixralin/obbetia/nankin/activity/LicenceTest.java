/*
 * Drives the login screen to the licence screen and checks three things: that the licence screen
 * shows its title, that it shows the whole licence asset as its text, and that its back control
 * finishes it. The asset is read straight from the activity's assets, so the comparison follows
 * any edit to that file.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register tab's link opens the licence agreement; back returns to the register form. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void readsTheLicenceFromTheRegisterTab() throws Exception {
        LoginActivity login = AppDriver.start();
        tap(login, R.id.register_radio);
        // The agreement link is tapped only after the register tab is selected, because the link
        // belongs to the register form.
        tap(login, R.id.agreement_reg_text);
        LicenseAgreementActivity licence = AppDriver.next(login, LicenseAgreementActivity.class);

        assertEquals("乐居App服务协议", ((TextView) licence.findViewById(R.id.title_text)).getText().toString());
        String text;
        // The try-with-resources closes the asset stream. Decoding all of its bytes as UTF-8 keeps
        // the Chinese text intact for the exact comparison below.
        try (InputStream in = licence.getAssets().open("licenseagreement_cn.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(text, ((TextView) licence.findViewById(R.id.content_text)).getText().toString());
        // The left layout is the back control; tapping it finishes the licence screen instead of
        // starting another one.
        tap(licence, R.id.left_layout);
        assertTrue(licence.isFinishing());
    }
}
