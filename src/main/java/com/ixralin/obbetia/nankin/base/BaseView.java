/*
 * Base for custom drawn views; onMeasure records the measured size in width and height for
 * subclasses to draw against.
 */
package com.ixralin.obbetia.nankin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {
	
	protected int width = 0, height = 0;

	public BaseView(Context context) {
        super(context);
	}
	public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
			
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	/**
	 * Hides View.getDefaultSize. Under AT_MOST it takes the smaller of the suggested size and the
	 * limit rather than the limit itself. Example: a suggested minimum of 0 with an AT_MOST limit
	 * of 300 gives 0, while EXACTLY 300 gives 300.
	 */
	public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = size;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(size, specSize);
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result;
    }
}
