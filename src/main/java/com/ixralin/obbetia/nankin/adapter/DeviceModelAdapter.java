/*
 * Shows device model names in a plain list, one text row per DeviceModelList.DeviceModel, and
 * reuses rows through a tagged ViewHolder. notify swaps the backing list and redraws.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class DeviceModelAdapter extends BaseAdapter {
    Context context;
    ArrayList<DeviceModelList.DeviceModel> list;

    public DeviceModelAdapter(Context context, ArrayList<DeviceModelList.DeviceModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceModelList.DeviceModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the given list reference instead of copying it, then asks every visible row to redraw
     * from it.
     */
    public void notify(ArrayList<DeviceModelList.DeviceModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
         // The model name is read before the view is set up. A null list entry therefore throws
         // here, before any inflation happens.
         String item = list.get(i).getModel_name();
        ViewHolder holder;
        if (view == null) {
            // item_list_string must contain item_layout, title_text and arrow_img for the holder's
            // injected fields. Only the title text is set here.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_string, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleText.setText(item);

        return view;
    }

    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.item_layout)
        RelativeLayout itemLayout;

        @ViewInject(R.id.title_text)
        TextView titleText;
        @ViewInject(R.id.arrow_img)
        ImageView arrowImg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
