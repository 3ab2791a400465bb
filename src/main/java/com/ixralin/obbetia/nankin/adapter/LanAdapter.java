/*
 * Lists devices found on the local network as DeviceTransmitSky entries, showing each device's
 * name and a bound/unbound label. A device counts as bound when it is already added or when its
 * auth flag reports a binding. Rows are reused through a tagged ViewHolder, and notify swaps the
 * backing list and redraws.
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
import com.obbetia.core.AuthFlag;
import com.obbetia.core.DeviceTransmitSky;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class LanAdapter extends BaseAdapter {
    Context context;
    ArrayList<DeviceTransmitSky> list;

    public LanAdapter(Context context, ArrayList<DeviceTransmitSky> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceTransmitSky getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replaces the list reference and redraws all visible rows from the new data.
     */
    public void notify(ArrayList<DeviceTransmitSky> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lan, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DeviceTransmitSky sky = list.get(i);

        // isAdded takes priority: an added device shows as bound without its auth flag being
        // checked.
        if(sky.isAdded()){
            holder.state_text.setText("已绑定");
            // Selected marks the bound state, so the label's state-based styling can differ
            // between bound and unbound rows.
            holder.state_text.setSelected(true);
        }else{
            // For devices that are not added, the raw auth flag is wrapped by AuthFlag.as and its
            // isBind result decides the label.
            if (AuthFlag.as(sky.getAuthFlag()).isBind()) {
                holder.state_text.setText("已绑定");
                holder.state_text.setSelected(true);
            } else {
                holder.state_text.setText("未绑定");
                // The selected state is cleared explicitly so a recycled row that was bound does
                // not keep the bound style.
                holder.state_text.setSelected(false);
            }
        }

        holder.name_text.setText(sky.getDeviceName());

        return view;
    }

    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.name_text)
        TextView name_text;

        @ViewInject(R.id.state_text)
        TextView state_text;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
