/*
 * Shows a list of rows, each with a title and an icon, from a String array with at least three
 * rows. Row 0 holds the titles and sets the count, row 1 holds a name returned by getActivity, and
 * row 2 holds icon names. getView uses reflection to resolve a title as an R.string field name,
 * falling back to the literal text, and resolves the icon as an R.drawable field name.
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

import java.lang.reflect.Field;

import org.xutils.view.annotation.ViewInject;

public class StringIconListAdapter extends BaseAdapter {

    Context context;
    /**
     * Rows 1 and 2 must be at least as long as row 0, since positions are indexed into all three.
     */
    String[][] array;

    public StringIconListAdapter(Context context, String[][] array) {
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
     * Returns the raw row 1 entry; it is never resolved or displayed.
     */
    public String getActivity(int position) {
        return array[1][position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        String item = getItem(position);
        ViewHolder holder = null;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_list_string_icon, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Example: if the item is "app_name" and R.string has that field, the string resource is
        // shown; for "Hello", with no such field, -1 comes back and the raw text is shown.
        int titleResId = getResId(item, R.string.class);

        if (titleResId == -1) {
            holder.titleText.setText(item);
        } else {
            holder.titleText.setText(titleResId);
        }

        // The icon name is resolved the same way, against the drawable class.
        int iconResId = getResId(array[2][position], R.drawable.class);
        holder.iconImg.setImageResource(iconResId);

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
        // -1 is the "not found" result. getDeclaredField throws for an unknown name, which is
        // caught and printed. The fields are static, so the object passed to getInt is ignored.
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

        @ViewInject(R.id.item_layout)
        RelativeLayout itemLayout;

        @ViewInject(R.id.icon_img)
        ImageView iconImg;

        @ViewInject(R.id.title_text)
        TextView titleText;

        @ViewInject(R.id.arrow_img)
        ImageView arrowImg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
