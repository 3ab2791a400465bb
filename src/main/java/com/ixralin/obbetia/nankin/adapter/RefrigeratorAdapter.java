/*
 * Shows a row of integer temperatures with a "℃" suffix and highlights one selected position. The
 * row layout is passed in as a resource and must contain item_text. setSelectedPos stores the new
 * position and redraws. getView renders the selected entry larger in white and the others smaller
 * in a resource color.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;

import org.xutils.view.annotation.ViewInject;

public class RefrigeratorAdapter extends BaseAdapter {
    Context context;
    int resource;
    int[] data;

    /**
     * Starts at 0, so the first entry is highlighted until setSelectedPos is called. A value
     * outside the data range highlights nothing.
     */
    int selectedPos = 0;

    public RefrigeratorAdapter(Context context, int resource, int[] data) {
        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Redraws immediately so the old highlight is removed and the new one applied in the same
     * pass.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Integer getItem(int i) {
        return data[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int item = getItem(i);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The value is shown as is. For data {2, 4, 6}, row 1 reads "4℃".
        holder.item_text.setText(item + "℃");

        // Both branches set the color and size, so a recycled row never keeps another row's
        // highlight. With selectedPos 1, row 1 is white at 18sp and rows 0 and 2 are 16sp.
        if (selectedPos == i) {
            holder.item_text.setTextColor(0xffffffff);
            holder.item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            holder.item_text.setTextColor(context.getResources().getColor(R.color.refrigerator_item));
            holder.item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        return view;
    }

    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.item_text)
        TextView item_text;

        public ViewHolder(View view) {
            super(view);
        }


    }
}
