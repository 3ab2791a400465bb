/*
 * Draws the ring in onDraw from one stored progress value, which setProgress clamps before asking
 * for a redraw.
 */
package com.ixralin.obbetia.nankin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: a grey ring with an arc over it from the top. The progress is a percentage of the
 * ring; a positive value sweeps clockwise, a negative one counter-clockwise (the washer shows the
 * time left as -left/total).
 */
public class MaskCircleProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public MaskCircleProgress(Context context) {
        this(context, null);
    }

    public MaskCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 6 dp in pixels, used by both the track and the arc so the arc lies exactly over the
        // ring.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        // Clamped to -100..100, so the arc never sweeps more than one full turn in either
        // direction.
        this.progress = Math.max(-100f, Math.min(100f, progress));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // The ring fits the largest square in the padded area and is centred in it: a 200 x 100
        // view without padding gives size 100, left 50 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke so the stroke stays inside the square. With a 12 px stroke, the
        // example above gives an oval from (56, 6) to (144, 94).
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent: 25 sweeps 90 degrees
        // clockwise, and -25 sweeps 90 degrees the other way.
        canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
    }
}
