/*
 * Lists washing modes as expandable rows. Each row shows the mode as its title, an icon found by
 * reflection from the model's icon name, and a multi-line summary of mode, garment type, capacity
 * and detergent amount. getView reuses recycled rows through a tagged ViewHolder and installs an
 * ExpandableItem listener. That listener swaps the arrow image and its dimensions when a row
 * expands or collapses.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.fragment.WasherModelFragment;
import com.ixralin.obbetia.nankin.util.DisplayUtil;
import com.ixralin.obbetia.nankin.view.expandable.ExpandableItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class WasherModelAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so changes made by the caller show up on the next redraw.
     */
    ArrayList<WasherModelFragment.Model> list;

    public WasherModelAdapter(Context context, ArrayList<WasherModelFragment.Model> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WasherModelFragment.Model getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final WasherModelFragment.Model item = getItem(position);

        ViewHolder holder = null;

        View v = convertView;

        // Inflates only for a new row; otherwise the holder comes from the recycled view's tag.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_model, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.titleText.setText(item.getWashMode());
        // The icon name must match a field of the drawable class; when none matches, getResId
        // gives -1.
        holder.iconImg.setImageResource(getResId(item.getIconName(), R.drawable.class));
        // Example: mode "Quick", type "Cotton", weight 5 and count 2 give four lines:
        // "洗衣模式：Quick", "对象种类：Cotton", "最大洗涤容量：5" and "洗涤剂用量：2".
        holder.contentText.setText("洗衣模式：" + item.getWashMode() + "\n对象种类：" + item.getCloseType() + "\n最大洗涤容量：" + item.getWeight() + "\n洗涤剂用量：" + item.getCount());

        // A final copy is needed because the anonymous listener cannot capture holder, which is
        // reassigned.
        final ViewHolder holder1 = holder;

        holder.itemExpandable.setOnChangeListener(new ExpandableItem.OnChangeListener() {
            @Override
            public void onChangeListener(boolean expanded) {
                // The cast requires the arrow image to sit in a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder1.arrowImg.getLayoutParams();
                if (expanded) {
                    holder1.arrowImg.setImageResource(R.drawable.arrow_bottom);
                    // Expanded shows the downward arrow at 20×11 dp and collapsed shows the right
                    // arrow at 11×20 dp, converted by DisplayUtil.Dip2Px.
                    layoutParams.width = DisplayUtil.Dip2Px(context, 20);
                    layoutParams.height = DisplayUtil.Dip2Px(context, 11);
                } else {
                    holder1.arrowImg.setImageResource(R.drawable.arrow_right);
                    layoutParams.width = DisplayUtil.Dip2Px(context, 11);
                    layoutParams.height = DisplayUtil.Dip2Px(context, 20);
                }

                // Setting the params again makes the view lay out with the new size.
                holder1.arrowImg.setLayoutParams(layoutParams);
            }
        });

        return v;
    }

    /**
     * 根据属性名称,获取资源id
     *
     * @param conName 属性名称
     * @param clazz   类
     * @return 属性id
     */
    private int getResId(String conName, Class<?> clazz) {
        // -1 means not found. The lookup exception is caught and printed, and getInt reads a
        // static field, so its object argument is ignored.
        int id = -1;
        Class<?> res = clazz;
        try {
            Field conField = res.getDeclaredField(conName);
            id = conField.getInt(conField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    final class ViewHolder extends BaseViewHolder {

        @ViewInject(R.id.header_layout)
        RelativeLayout headerLayout;

        @ViewInject(R.id.icon_img)
        ImageView iconImg;

        @ViewInject(R.id.title_text)
        TextView titleText;

        @ViewInject(R.id.arrow_img)
        ImageView arrowImg;

        @ViewInject(R.id.item_expandable)
        ExpandableItem itemExpandable;

        @ViewInject(R.id.content_layout)
        LinearLayout contentLayout;

        @ViewInject(R.id.content_text)
        TextView contentText;

        @ViewInject(R.id.line)
        View line;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
