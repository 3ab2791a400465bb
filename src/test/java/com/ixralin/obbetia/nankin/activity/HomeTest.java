/*
 * Logs in, checks the home tab's labels, switches to the personal tab and checks its entries. It
 * then restarts the app and requires it to reach MainActivity with the same account and no dialog
 * showing.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.ixralin.obbetia.nankin.AppDriver;
import com.ixralin.obbetia.nankin.R;
import com.obbetia.API;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's two tabs; the next start goes straight home with the saved session. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsBothTabsAndRestoresTheSessionOnTheNextStart() throws Exception {
        MainActivity main = AppDriver.loggedIn("pass-123");
        String mobile = API.getLoginManager(main).getAccount(null).getPhoneNumber();
        // The message prints every shown label, so a failure lists what was on screen.
        assertTrue(shown(main).toString(), shown(main).containsAll(Arrays.asList("刷新", "我的设备", "添加", "个人中心")));
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(1);
        // Lets the tab switch create the personal tab's views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main).toString(), shown(main).containsAll(Arrays.asList("设备管理", "扫码授权", "关于我们", "修改密码", "退出登录")));

        LoginActivity login = AppDriver.restart();
        MainActivity again = AppDriver.next(login, MainActivity.class);
        assertTrue(shown(again).toString(), shown(again).containsAll(Arrays.asList("我的设备", "个人中心")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog also passes, since then no dialog was shown at all.
        assertFalse("no new login", dialog != null && dialog.isShowing());
        // Same number as before the restart, so the saved session was restored rather than another
        // account logged in.
        assertEquals(mobile, API.getLoginManager(again).getAccount(null).getPhoneNumber());
    }
}
