/*
 * Backs a swipeable list of bound devices held as Device objects, using an ISmart remote interface
 * to read each device's online state. generateView inflates a row once and attaches a swipe
 * listener that tracks the open state and the last opened SwipeLayout. fillValues binds the name,
 * a type icon and an offline label, and wires three menu actions: authorize, modify and delete.
 * Each action closes the row, then passes the tapped view's integer tag and the position to the
 * OnRightMenuListener if one is set. Callers read and reset the open state through isOpen and
 * setOpen, and closeMenu closes the remembered row.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.os.RemoteException;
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
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.core.TARGET_TYPE;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class BindDeviceAdapter extends BaseSwipeAdapter {
    Context context;
    /**
     * Remote service queried once per bound row for online status. It must be non-null before any
     * row is filled.
     */
    ISmart mISmart;
    ArrayList<Device> list;
    OnRightMenuListener onRightMenuListener;

    boolean isOpen = false;
    /**
     * Set only when a row opens and never cleared, so closeMenu needs at least one open event to
     * have happened first.
     */
    SwipeLayout swipeLayout;

    public BindDeviceAdapter(Context context, ISmart iSmart, ArrayList<Device> list) {
        this.context = context;
        this.list = list;
        this.mISmart = iSmart;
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
     * Replaces the backing list reference and redraws; positions given to the listener refer to
     * this new list.
     */
    public void notify(ArrayList<Device> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Device getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(final int position, View convertView, ViewGroup parent) {
        // Holder creation and the swipe listener happen only on inflation, which keeps one
        // listener per row view across recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_device, parent, false);
            ViewHolder newHolder = new ViewHolder(convertView);
            convertView.setTag(newHolder);
            newHolder.swipe_layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Shared by all rows: opening any row sets it.
                    isOpen = true;
                    swipeLayout = layout;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Closing any row clears it, regardless of other rows.
                    isOpen = false;
                }
            });
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final Device item = getItem(position);
        // Relies on the tag set by generateView, so this runs only on views produced there.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        /*设置各个控件内容*/
        holder.title_text.setText(item.getDeviceName());
        // Comparing from the constant side makes a null device type fall through to clearing the
        // icon. Clearing it keeps a recycled row from showing the previous device's image.
        if (TARGET_TYPE.WATER_PURIFIER.getName().equals(item.getDeviceType())) {          //净水器
            holder.icon_img.setImageResource(R.drawable.bind_water_purifier);
        } else if (TARGET_TYPE.WASHING_MACHINE.getName().equals(item.getDeviceType())) {   //洗衣机
            holder.icon_img.setImageResource(R.drawable.bind_washer_rolling);
        } else if (TARGET_TYPE.REFRIGERATOR.getName().equals(item.getDeviceType())) {     //冰箱
            holder.icon_img.setImageResource(R.drawable.bind_refrigerator);
        } else {
            holder.icon_img.setImageDrawable(null);
        }
        try {
            // This is a remote call made on every bind. Offline shows the label and online hides
            // it.
            if (mISmart.isDeviceOnline(item.getDeviceUID())) {
                holder.state_text.setVisibility(View.GONE);
            } else {
                holder.state_text.setVisibility(View.VISIBLE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // These listeners are reassigned on every bind so they capture the current position. All
        // three follow the same pattern: close the row, then report the tapped view's tag and the
        // position.
        holder.authorize_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe_layout.close();
                if (onRightMenuListener != null) {
                    // The authorize view's tag must be an integer string, or parseInt throws
                    // NumberFormatException.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.authorize_layout.getTag().toString()), position);
                }
            }
        });
        holder.modify_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe_layout.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.modify_layout.getTag().toString()), position);
                }
            }
        });
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipe_layout.close();
                if (onRightMenuListener != null) {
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
         * viewId tells the three menu actions apart through the tags on their views; position is
         * the row index.
         */
        void onRightMenuListener(int viewId, int position);
    }

    /**
     * ViewHolder
     */
    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.swipe_layout)
        SwipeLayout swipe_layout;

         @ViewInject(R.id.item_layout)
        RelativeLayout item_layout;
        @ViewInject(R.id.icon_img)
        ImageView icon_img;
        @ViewInject(R.id.title_text)
        TextView title_text;
        @ViewInject(R.id.authorize_img)
        ImageView authorize_img;

        @ViewInject(R.id.authorize_layout)
        RelativeLayout authorize_layout;
        @ViewInject(R.id.modify_img)
        ImageView modify_img;
        @ViewInject(R.id.modify_layout)
        RelativeLayout modify_layout;
        @ViewInject(R.id.delete_layout)
        RelativeLayout delete_layout;
        @ViewInject(R.id.delete_img)
        ImageView delete_img;
        @ViewInject(R.id.state_text)
        TextView state_text;
        @ViewInject(R.id.line1)
        View line1;
        @ViewInject(R.id.line2)
        View line2;

        public ViewHolder(View view) {
            super(view);
        }
    }


}
