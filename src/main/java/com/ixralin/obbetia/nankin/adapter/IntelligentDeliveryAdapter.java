/*
 * Lists amount labels as single-choice rows and checks the row at the selected position.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * 投放用量列表: one row per amount label, the selected one checked.
 */
public class IntelligentDeliveryAdapter extends BaseAdapter {

    Context context;
    String[] array;
    /**
     * -1 checks no row; any other position outside the array does the same.
     */
    int selected = -1;

    public IntelligentDeliveryAdapter(Context context, String[] array) {
        super();
        this.context = context;
        this.array = array;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Redraws the list so the old row loses its check and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public String getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text and check state are set again.
        CheckedTextView v = (CheckedTextView) convertView;
        if (v == null) {
            v = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        v.setText(array[position]);
        v.setChecked(position == selected);
        return v;
    }
}
