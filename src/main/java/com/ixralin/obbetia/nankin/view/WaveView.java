/*
 * Draws two filled wave shapes clipped to a circle or square, with the behind wave a quarter
 * wavelength ahead of the front one, then strokes the border outline over them. Sizes all come
 * from the view's dimensions; only colours, border, shape and shift can be set, and each setter
 * redraws.
 */
package com.ixralin.obbetia.nankin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹: water up to half the height, its surface two sine waves (one behind the other) that
 * WaveHelper moves sideways, inside a circle or a square, with an optional border.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private static final float WATER_LEVEL_RATIO = 0.5f;
    private static final float AMPLITUDE_RATIO = 0.05f;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private float waveShiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default colours are semi-transparent, so the behind wave shows through the front
        // one.
        behindPaint.setColor(Color.parseColor("#2884C6F3"));
        frontPaint.setColor(Color.parseColor("#3C84C6F3"));
        borderPaint.setStyle(Paint.Style.STROKE);
        // A width of 0 means no border, because onDraw only strokes the border when its width is
        // above 0.
        borderPaint.setStrokeWidth(0);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** Border width in px (0: none) and colour. */
    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    /** Sideways position of the waves, 0..1 of a wavelength (the view's width). */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // There is nothing to draw before layout, and drawWave divides by the width.
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        // Shrinking the radius by half the border keeps the stroke, which is centred on the clip
        // outline, inside the view.
        float radius = Math.min(w, h) / 2f - border / 2;
        canvas.save();
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        } else {
            clip.addRect(border / 2, border / 2, w - border / 2, h - border / 2, Path.Direction.CW);
        }
        canvas.clipPath(clip);
        // Drawn first so the front wave covers it. The 0.25 offset shifts it a quarter wavelength,
        // so the two crests do not line up.
        drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindPaint);
        drawWave(canvas, w, h, waveShiftRatio, frontPaint);
        canvas.restore();
        if (border > 0) {
            // Drawn after restore, outside the clip, so the whole stroke width shows over the edge
            // of the water.
            canvas.drawPath(clip, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, Paint paint) {
        // Water level and amplitude scale with the height: h = 200 puts the level at y 100 and the
        // surface between y 90 and 110.
        float level = h * (1 - WATER_LEVEL_RATIO);
        float amplitude = h * AMPLITUDE_RATIO;
        path.reset();
        // The shape starts at the bottom left and closes along the bottom, so everything under the
        // surface is filled.
        path.moveTo(0, h);
        // Points are placed every 4 px. Using x / w + shift makes one sine period span the width,
        // so a shift from 0 to 1 moves the wave one wavelength. If the width is not a multiple of
        // 4, the last point falls short of w, and the line to (w, h) fills the gap.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((double) x / w + shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
