/*
 * Runs one DD-board drum washer through power on, a program and options, the extra-functions
 * popup, running, pausing, the child lock and power off. Each step is awaited until the screen
 * reflects the washer's answer. Commands made during a run or under the lock are checked instead
 * by the toast they raise. touch sends a real down-up pair through the window, so it lands on
 * whatever view is on top at that point, whereas performClick reaches a view directly.
 */
package com.ixralin.obbetia.nankin.activity;

import static com.ixralin.obbetia.nankin.AppDriver.popup;
import static com.ixralin.obbetia.nankin.AppDriver.shows;
import static com.ixralin.obbetia.nankin.AppDriver.tap;
import static com.ixralin.obbetia.nankin.AppDriver.tapItem;
import static com.obbetia.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ixralin.obbetia.nankin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The washer screen with the drum washer of the DD board: what the screen shows after each command
 * is the status frame the stand-in washer answers with. Switched off, the controls take no tap.
 */
@RunWith(RobolectricTestRunner.class)
public class DDWasherTest extends WasherScreens {

    @Test
    public void picksAProgramAndOptionsRunsPausesLocksAndSwitchesOff() throws Exception {
        logInWith(DD);
        WasherActivity washer = openWasher(DD);
        GridView grid = washer.findViewById(R.id.grid_view);
        assertTrue(washer.findViewById(R.id.switch_on_view).isShown());

        tap(washer, R.id.switch_on_view);
        await("powered on", () -> washer.findViewById(R.id.switch_layout).isShown());
        assertEquals("开机", text(washer, R.id.state_text));
        assertEquals("01 : 30", text(washer, R.id.time_text));
        assertTrue(shows(grid, "除螨") && shows(grid, "30℃") && shows(grid, "2次"));

        choose(washer, "洗涤程序", "标准洗", "标准洗");
        choose(washer, "转速", "800", "800");
        choose(washer, "洗涤选项", "强力", "强力");
        // Extra functions are set through a popup: prewash first, then a low-temperature drying
        // level from the popup's own grid. The grid row then shows both together.
        tapItem(grid, "附加功能");
        popup().findViewById(R.id.pre_wash_text).performClick();
        await("prewash", () -> shows(grid, "预洗"));
        tapItem(grid, "附加功能");
        popup().findViewById(R.id.memory_text).performClick();
        tapItem((GridView) popup().findViewById(R.id.gridView), "低温");
        await("drying", () -> shows(grid, "预洗 低温烘干"));
        tap(washer, R.id.run_layout);
        await("washing", () -> "洗涤中".equals(text(washer, R.id.state_text)));
        assertEquals("暂停", text(washer, R.id.run_text));
        // While running, choosing a program is refused with a toast instead of opening its popup.
        tapItem(grid, "洗涤程序");
        assertEquals("正在运行中，无法操作该功能!", ShadowToast.getTextOfLatestToast());

        tap(washer, R.id.run_layout);
        await("paused", () -> "暂停".equals(text(washer, R.id.state_text)));
        assertEquals("启动", text(washer, R.id.run_text));
        // The lock is taken while paused; with it on, even starting is refused.
        tap(washer, R.id.child_layout);
        await("locked", () -> washer.findViewById(R.id.child_img).isSelected());
        tap(washer, R.id.run_layout);
        assertEquals("请先解除童锁!", ShadowToast.getTextOfLatestToast());
        tap(washer, R.id.child_layout);
        await("unlocked", () -> !washer.findViewById(R.id.child_img).isSelected());

        tap(washer, R.id.switch_layout);
        await("powered off", () -> washer.findViewById(R.id.switch_on_view).isShown());
        // Switched off, the grid keeps the last chosen settings.
        assertTrue(shows(grid, "标准洗") && shows(grid, "800") && shows(grid, "强力") && shows(grid, "预洗 低温烘干"));
        // switched off, the cover over the controls takes a finger's tap: it reaches no control
        touch(washer, grid.getChildAt(0));
        // The popup from the earlier steps is closed and no new one opened, so the touch on the
        // first grid cell reached no grid item.
        assertFalse(shadowOf(washer.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A finger's tap on the screen at the middle of the view. */
    private static void touch(WasherActivity washer, View view) {
        // Lets queued main-thread work run first, so the offsets read below match the current
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View window = washer.getWindow().getDecorView();
        // x and y start at the view's centre, and each ancestor's left and top, less its scroll,
        // is added up to the decor view. For a 100-pixel-wide cell at left 20 in a grid at left
        // 10, x = 50 + 20 + 10 = 80.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != window; v = (View) v.getParent()) {
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share one downTime with the up 50 ms later, so the pair reads as one short
        // tap; the last argument is an empty meta state.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets any click handling posted by the touch run before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
