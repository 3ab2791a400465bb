package com.ixralin.obbetia.nankin.view.swipemenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of list adapters whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId): a
 * subclass makes or reuses the row in generateView and binds it in fillValues; the open rows are
 * kept by a SwipeItemMangerImpl.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public abstract View generateView(int position, View convertView, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, convertView, parent);
        mItemManger.bind(v, position);
        fillValues(position, v);
        return v;
    }
}
