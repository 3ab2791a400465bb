/*
 * Shows a set of option labels from a String array: row 0 holds the labels and sets the count, and
 * row 1 holds flags, where "0" disables a row. One position at a time can be marked selected.
 * setSelected stores it and redraws, and getView marks only enabled rows against it.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;

import org.xutils.view.annotation.ViewInject;

public class WasherOptionAdapter extends BaseAdapter {

    Context context;
    String[][] array;
    /**
     * -1 means nothing is selected.
     */
    int selected = -1;

    public WasherOptionAdapter(Context context, String[][] array) {
        super();
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array[0].length;
    }

    @Override
    public String getItem(int position) {
        return array[0][position];
    }

    /**
     * The position is not range-checked; -1, or any position outside the list, leaves no row
     * highlighted.
     */
    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = array[0][position];

        ViewHolder holder = null;

        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_washer_option, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // 0禁用，其余启用
        if (array[1][position].equals("0")) {
            holder.itemText.setEnabled(false);
        } else {
            holder.itemText.setEnabled(true);
            // Only enabled rows have their selected state set, to true for the stored position and
            // false otherwise.
            if (selected == position) {
                holder.itemText.setSelected(true);
            } else {
                holder.itemText.setSelected(false);
            }
        }

        holder.itemText.setText(item);

        return v;
    }

    final class ViewHolder extends BaseViewHolder {

        @ViewInject(R.id.item_text)
        TextView itemText;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
