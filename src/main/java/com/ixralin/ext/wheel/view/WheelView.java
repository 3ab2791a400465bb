/*
 * Draws the adapter's items as a vertical column, with the current item centred between two lines,
 * and lets the user drag it. Touch moves add to scrollOffset. settle turns each whole item height
 * of that offset into a step of currentItem, and onDraw places every row at its slot plus the
 * offset that is left. On release settle rounds to the nearest item and zeroes the offset. Item
 * height, and so the measured height, follows the adapter's text size, which is why changing the
 * adapter or the visible count asks for a new layout.
 */
package com.ixralin.ext.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixralin.ext.wheel.view.adapters.ArrayWheelAdapter;

/**
 * 滚轮选择器: a column of the adapter's items, the current one in the middle between two lines,
 * the others above and below in grey. Dragging up or down moves the items; on release the nearest
 * item becomes current. A cyclic wheel runs round from the last item to the first.
 */
public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<String> viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * Pixels of drag not yet turned into a change of currentItem; it is positive when the finger
     * moved down, which pulls earlier items toward the centre.
     */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#D5D5D5"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(ArrayWheelAdapter<String> viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps both ways: with 5 items, -1 becomes 4 and 7 becomes 2. Without cycling, an
            // out-of-range index is ignored.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        currentItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float getTextSizePx() {
        int sp = viewAdapter == null ? 18 : viewAdapter.getTextSize();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private float getItemHeight() {
        // For example, 18sp at a scaled density of 2 is 36px of text and a 79.2px row.
        return getTextSizePx() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        textPaint.setTextSize(getTextSizePx());
        // Moves the baseline so the middle of the text, not its baseline, sits on the row centre.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // One extra row on each side: 5 visible items draw i from -3 to 3, so rows sliding in at
        // the edges are already painted.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            textPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(viewAdapter.getItemText(index).toString(), centerX, y + textOffset, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                settle(false);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(true);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns whole items of the drag into a change of the current item; at the end, the rest too.
     */
    private void settle(boolean end) {
        float itemHeight = getItemHeight();
        // While moving, truncation keeps a partial item as offset: 1.6 rows gives 1 step and
        // leaves 0.6 row. At the end it rounds, so 1.6 rows gives 2 steps and 0.4 row gives 0.
        int steps = (int) (end ? Math.round(scrollOffset / itemHeight) : scrollOffset / itemHeight);
        int count = getItemsCount();
        // A downward drag (positive steps) brings earlier items to the centre, so the index falls;
        // without cycling it is clamped to the first and last item.
        int index = currentItem - steps;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        scrollOffset -= steps * itemHeight;
        currentItem = index;
        if (end) {
            scrollOffset = 0;
        }
    }
}
