/*
 * Lists managed devices (DeviceTransmitSky) beside a parallel list of DeviceModelList.DeviceModel
 * entries matched by index. getView shows either the device name or, for default device names, the
 * model name. It also picks an icon from the device type and shows an offline label unless the
 * device reports online. notify replaces both lists together so they stay aligned.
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
import com.obbetia.API;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_TYPE;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class MangeDeviceAdapter extends BaseAdapter {
    Context context;
    ArrayList<DeviceTransmitSky> list;
    /**
     * Must have an entry at every index of list, in the same order. getView reads models.get(i)
     * for each row, so a shorter list throws IndexOutOfBoundsException.
     */
    ArrayList<DeviceModelList.DeviceModel> models;


    public MangeDeviceAdapter(Context context, ArrayList<DeviceTransmitSky> list, ArrayList<DeviceModelList.DeviceModel> models) {
        this.context = context;
        this.list = list;
        this.models = models;
    }

    /**
     * Swaps both lists in one call before redrawing, so rows are never built with a new device
     * list and an old model list.
     */
    public void notify(ArrayList<DeviceTransmitSky> list, ArrayList<DeviceModelList.DeviceModel> models) {
        this.list = list;
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceTransmitSky getItem(int position) {
        return list.get(position);
    }

    public DeviceModelList.DeviceModel getModel(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        final DeviceTransmitSky item = getItem(i);
        // The model is fetched for every row, even when the device name is kept.
        DeviceModelList.DeviceModel model = getModel(i);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_manage_device, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        /*设置各个控件内容*/
        // Default device names are replaced by the model name
        String name = item.getDeviceName();
        // The name counts as a default if it is "AC_sky" plus the lower-cased UID from its seventh
        // character onward, or one of two fixed names. For example, UID "ABCDEF12AB" gives
        // "AC_sky12ab". The UID must be at least 6 characters long for substring to work.
        String modelName = name.equals("AC_sky" + item.getDeviceUID().toLowerCase().substring(6, item.getDeviceUID().length())) ||
                name.equals("AC_BCD-450WGI") || name.equals("AC_BCD-301WPI") ? model.getModel_name() : name;
        holder.title_text.setText(modelName);

        if (TARGET_TYPE.WATER_PURIFIER.getName().equals(item.getDeviceType())) {          //净水器
            holder.icon_img.setImageResource(R.drawable.bind_water_purifier);
        } else if (TARGET_TYPE.WASHING_MACHINE.getName().equals(item.getDeviceType())) {   //洗衣机
            holder.icon_img.setImageResource(R.drawable.bind_washer_rolling);
        } else if (TARGET_TYPE.REFRIGERATOR.getName().equals(item.getDeviceType())) {     //冰箱
            holder.icon_img.setImageResource(R.drawable.bind_refrigerator);
        } else if ("pulsatorwashingmachine".equals(item.getDeviceType())) {     //洗衣机
            holder.icon_img.setImageResource(R.drawable.bind_washer_pulsator);
        } else {
            holder.icon_img.setImageDrawable(null);
        }

        Boolean isOnline = API.getTransmitManager(context).isOnline(item.getDeviceUID());
        // Here an unknown (null) status shows the offline label; only an explicit true hides it.
        if (isOnline != null && isOnline) {
            holder.state_text.setVisibility(View.GONE);
        } else {
            holder.state_text.setVisibility(View.VISIBLE);
        }


        return view;
    }


    /**
     * ViewHolder
     */
    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.item_layout)
        RelativeLayout item_layout;
        @ViewInject(R.id.icon_img)
        ImageView icon_img;
        @ViewInject(R.id.title_text)
        TextView title_text;
        @ViewInject(R.id.state_text)
        TextView state_text;

        public ViewHolder(View view) {
            super(view);
        }
    }


}
