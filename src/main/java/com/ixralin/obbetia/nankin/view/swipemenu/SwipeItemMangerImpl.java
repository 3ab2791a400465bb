/*
 * Tracks open rows by adapter position and reapplies that state to whichever SwipeLayout a reused
 * row holds. bind attaches one PositionListener per layout and reuses it as the layout moves
 * between positions. The listener updates openPositions as its layout reports open or close.
 * openItem and closeItem edit openPositions and ask the adapter to redraw, which reaches bind
 * through getView. In Single mode, opening a row clears the set and closes every other known
 * layout.
 */
package com.ixralin.obbetia.nankin.view.swipemenu;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which rows of a swipe adapter are open, so that a reused row shows its own state. In
 * Single mode opening a row closes the others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private final BaseAdapter adapter;
    private final SwipeAdapterInterface swipeAdapter;
    private final Set<Integer> openPositions = new HashSet<Integer>();
    /**
     * Every layout ever bound, each with the listener registered on it; entries leave only through
     * removeShownLayouts.
     */
    private final Map<SwipeLayout, PositionListener> shownLayouts = new HashMap<SwipeLayout, PositionListener>();
    private Mode mode = Mode.Single;

    public <T extends BaseAdapter & SwipeAdapterInterface> SwipeItemMangerImpl(T adapter) {
        this.adapter = adapter;
        this.swipeAdapter = adapter;
    }

    /**
     * Ties the row's SwipeLayout to position and shows that position's state.
     */
    public void bind(View row, int position) {
        // A missing view or a view of another type leaves the row untouched.
        View found = row.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) found;
        PositionListener listener = shownLayouts.get(layout);
        if (listener == null) {
            listener = new PositionListener();
            layout.addSwipeListener(listener);
            shownLayouts.put(layout, listener);
        }
        // Set before the open or close below, because those calls can fire onOpen or onClose,
        // which must update this position and not the one the reused layout showed before.
        listener.position = position;
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        // The redraw reaches bind for each visible row, which then snaps its layout open or closed
        // without animation.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : shownLayouts.keySet()) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<SwipeLayout>();
        for (SwipeLayout shown : shownLayouts.keySet()) {
            if (shown.isOpen()) {
                open.add(shown);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        // Every row ends up closed at once; the onClose each layout fires only removes positions
        // from a set that is already empty.
        openPositions.clear();
        for (SwipeLayout shown : shownLayouts.keySet()) {
            shown.close(false);
        }
    }

    private class PositionListener extends SimpleSwipeListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                openPositions.clear();
                // The other layouts slide closed with animation; when each settles, its onClose
                // removes its own position, which this clear has already dropped.
                closeAllExcept(layout);
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
