package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.dialog;
import static com.ixralin.obbetia.nankin.AppDriver.open;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer service from the washer's settings menu: calling a hotline (CALL_PHONE asked for
 * first) and the group's website in the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends WasherScreens {
    /** What asking for a permission starts: the system's screen that asks the user. */
    static final String PERMISSION_SCREEN = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void callsTheHotlineAndOpensTheWebsite() throws Exception {
        logInWith(DD);
        WasherActivity washer = openWasher(DD);
        tap(washer, R.id.right_layout);
        WasherSettingActivity settings = open(washer, WasherSettingActivity.class);
        tapItem(settings.findViewById(R.id.list_view), "客服热线");
        ServiceInformationActivity service = open(settings, ServiceInformationActivity.class);
        ShadowActivity shadow = shadowOf(service);

        // no permission to call yet: it is asked for; refused for good, the settings dialog shows
        tap(service, R.id.hot_line_mobile1_text);
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(PERMISSION_SCREEN, asked.getAction());
        assertEquals(104, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answer(service, asked, PackageManager.PERMISSION_DENIED);
        assertEquals("需要权限", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadow.getNextStartedActivity());

        // granted: asked once more, then the number is called
        tap(service, R.id.hot_line_mobile1_text);
        asked = shadow.getNextStartedActivity();
        assertEquals(PERMISSION_SCREEN, asked.getAction());
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(service, asked, PackageManager.PERMISSION_GRANTED);
        AlertDialog confirm = dialog(AlertDialog.class);
        assertEquals("是否拨打该号码?", text(confirm, R.id.content_text));
        confirm.findViewById(R.id.sure_button).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:55501234"), call.getData());

        // the other number, with the permission held: a cancelled call calls nobody
        tap(service, R.id.hot_line_mobile2_text);
        dialog(AlertDialog.class).findViewById(R.id.cancel_button).performClick();
        assertNull(shadow.getNextStartedActivity());

        tap(service, R.id.web_hint1_text);
        WebActivity web = open(service, WebActivity.class);
        assertEquals("集团网站", text(web, R.id.title_text));
        WebView page = web.findViewById(R.id.webView);
        assertEquals("http://www.group.example", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://www.baidu.com", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("uid=1243432", CookieManager.getInstance().getCookie("http://www.group.example"));
    }

    /** The user's answer on the permission screen comes back to the screen that asked. */
    private static void answer(ServiceInformationActivity service, Intent asked, int result) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(service).receiveResult(asked, Activity.RESULT_OK, answer);
    }
}
