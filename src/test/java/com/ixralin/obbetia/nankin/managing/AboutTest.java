/*
 * Logs in, opens the personal page, taps its third row, checks the About screen's title and
 * version label, then follows the contact layout to the contact screen and checks its title.
 */
package com.ixralin.obbetia.nankin.managing;

import static com.ixralin.obbetia.nankin.AppDriver.next;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapRow;
import static com.ixralin.obbetia.nankin.AppDriver.text;
import static org.junit.Assert.assertEquals;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AboutActivity;
import com.ixralin.obbetia.nankin.activity.ContactUsActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal page's "关于我们" shows the app's version and leads to contact us. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndLeadsToContactUs() throws Exception {
        MainActivity main = AppDriver.loggedIn("screens1");
        AppDriver.personalPage(main);
        // Row 2 is the About entry; other tests use row 0 for device management and row 1 for
        // scanning.
        tapRow(main, R.id.list_view, 2);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.title_text));
        // The expected label carries the version "1.0" as the screen shows it.
        assertEquals("版本：1.0", text(about, R.id.version_text));
        tap(about, R.id.contact_layout);
        ContactUsActivity contact = next(about, ContactUsActivity.class);
        assertEquals("联系我们", text(contact, R.id.title_text));
    }
}
