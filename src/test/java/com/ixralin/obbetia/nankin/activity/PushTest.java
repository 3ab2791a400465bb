/*
 * Builds the intent that a JPush notification-opened broadcast carries, with a title and an alert,
 * and delivers it while logged in. It then checks the content screen that opens: its launch flags,
 * its title, a text made of the notification title and alert joined by a blank line, and that back
 * finishes it.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a push notification shows its title and text on the push content screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void anOpenedNotificationShowsItsContent() throws Exception {
        MainActivity main = AppDriver.loggedIn("pass-123");
        Application app = main.getApplication();

        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.addCategory(app.getPackageName());
        // Setting the package keeps the broadcast within this app.
        opened.setPackage(app.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "洗衣完成");
        opened.putExtra(JPushInterface.EXTRA_ALERT, "您的洗衣机已完成洗涤，请及时取出衣物");
        AppDriver.deliver(opened);

        JPushContentActivity content = AppDriver.next(main, JPushContentActivity.class);
        // Masking with both flags ignores any other flags the launch adds. NEW_TASK is needed
        // because Android requires it to start an activity from a non-activity context such as a
        // receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                content.getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("推送内容", ((TextView) content.findViewById(R.id.title_text)).getText().toString());
        // The expected text is the notification title, two newlines, then the alert.
        assertEquals("洗衣完成\n\n您的洗衣机已完成洗涤，请及时取出衣物",
                ((TextView) content.findViewById(R.id.content_text)).getText().toString());
        tap(content, R.id.left_layout);
        assertTrue(content.isFinishing());
    }
}
