package com.ixralin.obbetia.nankin.screens;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.AddDeviceFormActivity;
import com.ixralin.obbetia.nankin.activity.CaptureActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.obbetia.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The scanner opens from the body code form and from the personal page, reads a code from a
 * camera frame and hands it back under "result" with result code 1.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {

    @Test
    public void theScannerReadsACodeFromTheCameraForItsCallers() throws Exception {
        MainActivity main = AppDriver.loggedIn("screens1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main, R.id.right_text);
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        tap(add, R.id.code_layout);
        AddDeviceFormActivity form = next(add, AddDeviceFormActivity.class);
        tap(form, R.id.scan_layout);
        CaptureActivity scanner = next(form, CaptureActivity.class);
        assertEquals("扫一扫", text(scanner, R.id.title_text));
        tap(scanner, R.id.left_layout);
        back(scanner, form);

        // The personal page's "扫码授权" takes what it reads as a share mark.
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 1);
        CaptureActivity reader = next(main, CaptureActivity.class);
        AppDriver.cameraSees(reader, new QRCodeWriter().encode("no share mark", BarcodeFormat.QR_CODE, 240, 240));
        StandIns.await("the scanner to read the code", reader::isFinishing);
        assertEquals(1, shadowOf(reader).getResultCode());
        assertEquals("no share mark", shadowOf(reader).getResultIntent().getStringExtra("result"));
        back(reader, main);
        assertEquals("请扫描正确的二维码!", ShadowToast.getTextOfLatestToast());
    }
}
