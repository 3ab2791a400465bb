/*
 * Backs a swipeable list of authorized devices held as DeviceTransmitSky entries. generateView
 * inflates a row once and attaches a swipe listener to its SwipeLayout. fillValues then binds that
 * row to the current position: the device name, an icon for its type, an offline label and the
 * delete action. Open and close events update the isOpen flag and remember the last opened
 * SwipeLayout, which isOpen, setOpen and closeMenu expose to the hosting screen. A delete tap
 * closes the row, then reports the delete view's tag and the position to the OnRightMenuListener
 * if one is set.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.view.swipemenu.BaseSwipeAdapter;
import com.ixralin.obbetia.nankin.view.swipemenu.SimpleSwipeListener;
import com.ixralin.obbetia.nankin.view.swipemenu.SwipeLayout;
import com.obbetia.API;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_TYPE;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 授权设备列表
 */
public class AuthorizeDeviceAdapter extends BaseSwipeAdapter {
    Context context;
    ArrayList<DeviceTransmitSky> list;
    OnRightMenuListener onRightMenuListener;

    /**
     * True while some row's swipe menu is open. The swipe listeners in generateView keep it updated,
     * and callers can reset it through setOpen.
     */
    boolean isOpen = false;
    /**
     * The last row whose menu opened, which closeMenu closes. Only onOpen assigns it and onClose
     * leaves it in place, so it stays null until some row has been opened.
     */
    SwipeLayout swipeLayout;

    public AuthorizeDeviceAdapter(Context context, ArrayList<DeviceTransmitSky> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRightMenuListener(OnRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void closeMenu() {
        swipeLayout.close();
    }

    /**
     * Stores the given list reference in place of the old one and redraws every visible row from
     * it.
     */
    public void notify(ArrayList<DeviceTransmitSky> list) {
        this.list = list;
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

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different device once the list is replaced.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(final int position, View convertView, ViewGroup parent) {

        // Only freshly inflated rows get a holder and a swipe listener. Recycled views keep the
        // ones they already have, so listeners never pile up on a reused row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_authorize_device, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            holder.swipe_layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // This is one flag for the whole list, not one per row.
                    isOpen = true;
                    swipeLayout = layout;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Any row closing clears the flag, even if another row's menu is still open.
                    isOpen = false;
                }
            });
        }

        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final DeviceTransmitSky item = getItem(position);
        // The holder comes from the tag set in generateView, so every view passed here must have
        // been created by generateView.
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        /*设置各个控件内容*/
        holder.title_text.setText(item.getDeviceName());
        // The type constant is compared first, so a null device type falls through to the last
        // branch. That branch clears the icon so a recycled row cannot keep a previous device's
        // image.
        if (TARGET_TYPE.WATER_PURIFIER.getName().equals(item.getDeviceType())) {          //净水器
            holder.icon_img.setImageResource(R.drawable.bind_water_purifier);
        } else if (TARGET_TYPE.WASHING_MACHINE.getName().equals(item.getDeviceType())) {   //洗衣机
            holder.icon_img.setImageResource(R.drawable.bind_washer_rolling);
        } else if (TARGET_TYPE.REFRIGERATOR.getName().equals(item.getDeviceType())) {     //冰箱
            holder.icon_img.setImageResource(R.drawable.bind_refrigerator);
        } else {
            holder.icon_img.setImageDrawable(null);
        }

        Boolean isOnline = API.getTransmitManager(context).isOnline(item.getDeviceUID());
        // An unknown status (null) is treated like online and hides the label. Only an explicit
        // false shows the offline text.
        if (isOnline == null || isOnline) {
            holder.state_text.setVisibility(View.GONE);
        } else {
            holder.state_text.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so it captures the position this row shows now
        // rather than the one it showed before recycling.
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe_layout.close();
                if (onRightMenuListener != null) {
                    // The delete view's tag must hold an integer string, or parseInt throws
                    // NumberFormatException. The row is closed before the callback runs.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.delete_layout.getTag().toString()), position);
                }
            }
        });
    }

    /**
     * 设备控制回调
     */
    public interface OnRightMenuListener {
        /**
         * viewId is the integer tag of the tapped menu view; position is the row index in the
         * current list.
         */
        void onRightMenuListener(int viewId, int position);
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
        @ViewInject(R.id.delete_layout)
        RelativeLayout delete_layout;
        @ViewInject(R.id.swipe_layout)
        SwipeLayout swipe_layout;
        @ViewInject(R.id.delete_img)
        ImageView delete_img;
        @ViewInject(R.id.state_text)
        TextView state_text;

        public ViewHolder(View view) {
            super(view);
        }
    }


}
