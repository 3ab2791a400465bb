package com.ixralin.obbetia.nankin.sharing;

import static com.ixralin.obbetia.nankin.AppDriver.back;
import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapDialog;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AuthorizeDevicesActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.activity.ManageDeviceActivity;
import com.ixralin.obbetia.nankin.activity.ShareDeviceActivity;
import com.ixralin.obbetia.nankin.activity.ShareUsersActivity;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.obbetia.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the washer: its QR code, scanned by a friend's phone, shares it with the friend; the
 * friend then shows among the washer's share users, and revoking the friend ends the share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndRevokeTest {
    /**
     * The same washer UID as `CarouselTest.WASHER`.
     */
    static final String WASHER = "02A0B1C2D301";

    /**
     * Kept as a field so `tearDown` can unbind through it.
     */
    MainActivity main;

    @After
    public void tearDown() {
        // Unbinds the washer after the test, whether it passed or not.
        StandIns.unbind(main, WASHER);
    }

    @Test
    public void aFriendScansTheWashersCodeAndIsRevokedAgain() throws Exception {
        main = AppDriver.loggedIn("share123");
        StandIns.bind(main, WASHER);
        AppDriver.smartServiceBound(RuntimeEnvironment.getApplication());
        AppDriver.personalPage(main);
        tapRow(main, R.id.list_view, 0);
        ManageDeviceActivity manage = next(main, ManageDeviceActivity.class);
        ListView devices = manage.findViewById(R.id.list_view);
        // The list fills asynchronously, so the test waits for one row.
        StandIns.await("the washer in the list", () -> devices.getAdapter().getCount() == 1);
        // The row's `authorize_layout` opens the share screen. `awaitNext` is used instead of
        // `next`, since the screen starts only after the click has been handled.
        AppDriver.row(manage, R.id.list_view, 0).findViewById(R.id.authorize_layout).performClick();
        ShareDeviceActivity share = AppDriver.awaitNext(manage, ShareDeviceActivity.class);
        assertEquals("扫描你想添加的洗衣机二维码", text(share, R.id.hint_text));

        // the friend's phone reads the QR code off the screen
        StandIns.Phone friend = StandIns.Phone.register("friend12");
        // The friend redeems exactly the text decoded from the image the share screen shows.
        friend.redeem(qrCode((ImageView) share.findViewById(R.id.qr_img)));

        tap(share, R.id.left_layout);
        back(share, manage);
        // This list holds the devices the user shares. Clicking a row's `delete_layout` opens that
        // device's share users, as the next line expects.
        tap(manage, R.id.authorize_devices_layout);
        AuthorizeDevicesActivity authorize = next(manage, AuthorizeDevicesActivity.class);
        AppDriver.row(authorize, R.id.list_view, 0).findViewById(R.id.delete_layout).performClick();
        ShareUsersActivity users = next(authorize, ShareUsersActivity.class);
        ListView list = users.findViewById(R.id.list_view);
        // The share users come from the cloud, so the test waits for the friend's row.
        StandIns.await("the share users", () -> list.getAdapter().getCount() == 1);
        // The row's title is the friend's `mobile`.
        assertEquals(friend.mobile, text(AppDriver.row(users, R.id.list_view, 0), R.id.title_text));

        AppDriver.row(users, R.id.list_view, 0).findViewById(R.id.delete_layout).performClick();
        assertEquals("确定解除对该用户的授权?", text(AppDriver.dialog(AlertDialog.class).findViewById(R.id.dialog_layout), R.id.content_text));
        // Confirming the dialog revokes the share, and a "解除成功" toast follows.
        tapDialog(AlertDialog.class, R.id.sure_button);
        StandIns.await("the share revoked", () -> "解除成功".equals(ShadowToast.getTextOfLatestToast()));
        // the list comes again from the cloud
        StandIns.await("the share users again", () -> list.getAdapter().getCount() == 0);
    }

    /** What the QR code in the image says. */
    private static String qrCode(ImageView image) throws Exception {
        // This assumes the `ImageView` holds a `BitmapDrawable`; the cast fails otherwise.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel: a 300×300 image gives 90,000.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads ARGB pixels row by row, with the stride equal to the width, so there are no gaps
        // between rows.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // `HybridBinarizer` turns luminance into black and white for `QRCodeReader`, which throws
        // if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
