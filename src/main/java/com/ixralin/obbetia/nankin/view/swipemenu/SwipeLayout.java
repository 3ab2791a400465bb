/*
 * Makes a row slide sideways to uncover a menu behind it. A ViewDragHelper moves the top child
 * within the menu's width, and dispatchState turns the resting position into the open flag,
 * notifying listeners only when that flag flips. open and close reach the same end positions
 * either by animation or by a direct offset. onLayout places the surface from the flag, so a
 * relayout keeps the current state. Touch handling keeps the parent list from taking over sideways
 * drags and passes short taps to the row as item clicks.
 */
package com.ixralin.obbetia.nankin.view.swipemenu;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单: the first child is the menu, laid at the right edge, the last child the surface over
 * it. Dragging the surface to the left opens the menu; released past half way it settles open,
 * else closed. A tap that is no drag counts as a click on the list row holding this layout.
 */
public class SwipeLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
    private final int touchSlop;
    private boolean open;
    private float downX;
    private float downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled for screen density; movement within this distance in both directions counts as a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the top child is draggable, so a touch that lands on the uncovered menu is
                // not captured.
                return child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left between -menuWidth and 0. With a 200px menu, a drag to -250 stops at
                // -200, and a drag right to 30 stays at 0.
                return Math.max(-getMenuWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMenuWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A leftward fling opens and a rightward fling closes. With no velocity the
                // position decides: for a 200px menu, left -120 is past -100 and opens, while left
                // -80 closes.
                boolean toOpen = xvel < 0 || (xvel == 0 && child.getLeft() < -getMenuWidth() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -getMenuWidth() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    // Listeners hear of a change only after dragging or settling has stopped, not
                    // during the motion.
                    dispatchState();
                }
            }
        });
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    public void open(boolean smooth) {
        moveTo(-getMenuWidth(), smooth);
    }

    private void moveTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns false when the surface already sits at the target, so the else
        // branch then only confirms the state.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // offsetLeftAndRight takes a delta, so the current left is subtracted: moving from
            // -200 to 0 shifts the surface by 200.
            surface.offsetLeftAndRight(left - surface.getLeft());
            dispatchState();
        }
    }

    private void dispatchState() {
        View surface = getSurfaceView();
        // Any left below 0, even a part-way drag, counts as open.
        boolean nowOpen = surface != null && surface.getLeft() < 0;
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        // Iterates over a copy, so a listener may register another listener without disturbing the
        // loop.
        for (SimpleSwipeListener listener : new ArrayList<SimpleSwipeListener>(listeners)) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private View getSurfaceView() {
        // With fewer than two children there is no surface and no menu, and every move is skipped.
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        if (surface == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int height = bottom - top;
        View menu = getChildAt(0);
        // The menu stays pinned at the right edge; only the surface moves over it.
        menu.layout(width - menu.getMeasuredWidth(), 0, width, height);
        int offset = open ? -getMenuWidth() : 0;
        surface.layout(offset, 0, offset + width, height);
    }

    @Override
    public void computeScroll() {
        // Advances a running settle by one frame and asks for the next frame until the settle
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    // 横向滑动时不让列表拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performRowClick();
                }
                break;
            default:
                break;
        }
        // Returning true keeps move and up events coming to this view after the down.
        return true;
    }

    /**
     * Hands a tap to the AdapterView holding this layout as a click on its row.
     */
    private void performRowClick() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs until the parent is an AdapterView, leaving row as the list's direct child, which
        // is the view passed to performItemClick.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            // A row the list no longer maps to a position is ignored.
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
