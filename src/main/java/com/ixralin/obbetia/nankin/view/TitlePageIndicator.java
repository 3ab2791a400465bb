/*
 * Keeps the current page and scroll offset that the pager reports through the listener methods,
 * passes each event on, and redraws from those two values. setViewPager must be called before
 * setCurrentItem, which drives the pager directly. Titles are read from the adapter's getPageTitle
 * at every draw, so notifyDataSetChanged only needs a redraw.
 */
package com.ixralin.obbetia.nankin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 标题指示器: the pager's page titles in a row, the current one in the middle in white over a
 * short underline, its neighbours to the sides in grey; the row follows the pager as it scrolls.
 * Page changes are passed on to the listener set here.
 */
public class TitlePageIndicator extends View implements PageIndicator {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Returning early for the same pager stops this indicator from being registered on it
        // twice, which would double every forwarded event.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Unhooking from the previous pager stops its scrolling from moving this row.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first. The fields are also set directly, so the row draws at the
        // new page with no offset.
        viewPager.setCurrentItem(item);
        currentPage = item;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area, and positionOffset (0 to 1) is how
        // far the next page has slid in; onDraw turns the two into the row's position.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Each title gets a third of the width, so about three titles show at once. While the
        // pager scrolls, the row moves left by pageOffset slots.
        float slot = getWidth() / 3f;
        float center = getWidth() / 2f - pageOffset * slot;
        // The ascent is negative, so this baseline puts the vertical middle of the text on the
        // middle of the view.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Example: width 300, page 1 at offset 0.5 gives slot 100 and center 100, so page 1
            // sits at 100 and page 2 at 200. Neither is within 50 of the middle at 150, so both
            // are grey at that moment.
            float x = center + (i - currentPage) * slot;
            // Titles more than one slot past either edge are skipped. Those just beyond an edge
            // are still drawn, so they slide in partly visible.
            if (x < -slot || x > getWidth() + slot) {
                continue;
            }
            CharSequence title = adapter.getPageTitle(i);
            boolean selected = Math.abs(x - getWidth() / 2f) < slot / 2;
            textPaint.setColor(selected ? Color.WHITE : Color.parseColor("#99FFFFFF"));
            canvas.drawText(title == null ? "" : title.toString(), x, baseline, textPaint);
        }
        // The underline is half a slot long, centred, one stroke width above the bottom, and stays
        // fixed while the titles move past it.
        float lineY = getHeight() - linePaint.getStrokeWidth();
        canvas.drawLine(getWidth() / 2f - slot / 4, lineY, getWidth() / 2f + slot / 4, lineY, linePaint);
    }
}
