/*
 * A ListView that measures itself to the full height of all its rows instead of a scrolling
 * viewport.
 */
package com.ixralin.obbetia.nankin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView
{

    public NoScrollListView(Context context, AttributeSet attrs)
    {
    	super(context,attrs);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
    	// fit; AT_MOST with this bound lets the list report its whole content height.
    	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
    	super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
