package com.ixralin.obbetia.nankin.view.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView of ExpandableItem rows: a row that scrolls out of sight is folded, so that a reused
 * row never shows another entry's content open.
 */
public class ExpandableListView extends ListView {

    public ExpandableListView(Context context) {
        this(context, null);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                fold(view);
            }
        });
    }

    private static void fold(View view) {
        if (view instanceof ExpandableItem) {
            ((ExpandableItem) view).setExpanded(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                fold(group.getChildAt(i));
            }
        }
    }
}
