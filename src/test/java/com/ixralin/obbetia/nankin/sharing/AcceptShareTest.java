/*
 * A second phone, registered through `StandIns.Phone`, binds the purifier and produces a share
 * code. The app then logs in as another account and grants the camera. It scans a plain text QR
 * code, which is refused, and then the owner's code, after which the purifier appears in the
 * carousel. The test then opens device management, then the devices shared with the user, and
 * deletes the purifier's row. It waits until both that list and the carousel are empty. `tearDown`
 * unbinds the purifier from the owner's account.
 */
package com.ixralin.obbetia.nankin.sharing;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AuthorizedDevicesActivity;
import com.ixralin.obbetia.nankin.activity.CaptureActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.ManageDeviceActivity;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Accepting a shared device: scanning the QR code a friend's phone shows for its purifier adds the
 * purifier (it shows in the carousel and among the devices shared with the user); giving it back
 * from that list ends the share. A QR code that holds no share mark is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptShareTest {
    /**
     * The same purifier UID as `CarouselTest.PURIFIER`.
     */
    static final String PURIFIER = "02A0B1C2D303";

    /**
     * Kept as a field so `tearDown` can reach the owner's account.
     */
    StandIns.Phone owner;

    @After
    public void tearDown() throws Exception {
        // Unbinds through the owner, since the purifier is bound to the owner's account.
        owner.unbind(PURIFIER);
    }

    @Test
    public void scanningAFriendsCodeAddsItsPurifierUntilGivenBack() throws Exception {
        owner = StandIns.Phone.register("owner123");
        owner.bind(PURIFIER);
        // The code is fetched from the owner's phone before the app logs in.
        String code = owner.shareCode(PURIFIER);

        MainActivity main = AppDriver.loggedIn("accept12");
        // The camera permission is granted on the Robolectric application before the capture
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.personalPage(main);
        scan(main, "no share mark");
        // This is checked without waiting, since `scan` returns only after the scanner has
        // finished and the app is back on main.
        assertEquals("请扫描正确的二维码!", ShadowToast.getTextOfLatestToast());
        scan(main, code);
        StandIns.await("the share accepted", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one card, the shared purifier's, must be in the carousel.
        StandIns.await("the carousel to show the purifier", () -> AppDriver.carousel(main).equals(Collections.singletonList("净水机")));

        AppDriver.smartServiceBound(RuntimeEnvironment.getApplication());
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 0);
        ManageDeviceActivity manage = next(main, ManageDeviceActivity.class);
        tap(manage, R.id.authorized_devices_layout);
        AuthorizedDevicesActivity shared = next(manage, AuthorizedDevicesActivity.class);
        ListView list = shared.findViewById(R.id.list_view);
        // The purifier is the only device shared with this account.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("净水器", text(AppDriver.row(shared, R.id.list_view, 0), R.id.title_text));

        // Clicking the row's `delete_layout` gives the purifier back.
        AppDriver.row(shared, R.id.list_view, 0).findViewById(R.id.delete_layout).performClick();
        StandIns.await("the purifier given back", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // the list, and the carousel, as the cloud has them now
        StandIns.await("the list without it", () -> list.getAdapter().getCount() == 0);
        // Each screen is closed with its left layout and returned to in turn, so that
        // `devicesPage` acts on main.
        tap(shared, R.id.left_layout);
        back(shared, manage);
        tap(manage, R.id.left_layout);
        back(manage, main);
        AppDriver.devicesPage(main);
        StandIns.await("the carousel without it", () -> AppDriver.carousel(main).isEmpty());
    }

    /** The personal page's "扫码授权": the camera sees a QR code saying text. */
    private static void scan(MainActivity main, String text) throws Exception {
        // Row 1 of the personal page opens the scanner.
        tapRow(main, R.id.list_view, 1);
        CaptureActivity scanner = next(main, CaptureActivity.class);
        // ZXing encodes the text as a 300×300 QR bit matrix, which `AppDriver.cameraSees` hands to
        // the scanner as what the camera sees.
        AppDriver.cameraSees(scanner, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300));
        // The scanner finishes once it has read a code, whether the code is accepted or refused.
        StandIns.await("the scanner to read the code", scanner::isFinishing);
        back(scanner, main);
    }
}
