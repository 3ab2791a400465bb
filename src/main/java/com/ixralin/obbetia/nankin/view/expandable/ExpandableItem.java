/*
 * Shows or hides all children after the first together, following the expanded flag.
 * onFinishInflate makes the first child a toggle and applies the starting hidden state.
 * setExpanded changes the flag, reapplies visibility and notifies the single listener.
 */
package com.ixralin.obbetia.nankin.view.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可展开条目: a vertical layout whose first child is the header and whose other children are the
 * content. The content starts hidden; a tap on the header shows or hides it and tells the
 * listener.
 */
public class ExpandableItem extends LinearLayout {

    public interface OnChangeListener {
        void onChangeListener(boolean expanded);
    }

    private OnChangeListener listener;
    private boolean expanded;

    public ExpandableItem(Context context) {
        this(context, null);
    }

    public ExpandableItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With no children nothing becomes clickable, and the content loop in showContent does no
        // work.
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpanded(!expanded);
                }
            });
        }
        // Runs after inflation, while expanded is still false, so that children declared in XML
        // start GONE.
        showContent();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // A call with the current value returns here, so the listener hears only real changes.
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        showContent();
        if (listener != null) {
            listener.onChangeListener(expanded);
        }
    }

    private void showContent() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
