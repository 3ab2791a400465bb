/*
 * Shows a list of text rows from a String array. Row 0 holds the titles and sets the count, and
 * row 1 holds a name returned by getActivity. getView resolves each title by reflection as an
 * R.string field name, showing the resource when one is found and the literal text when none is.
 * notify swaps in a new array and redraws.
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

public class StringListAdapter extends BaseAdapter {

    Context context;
    /**
     * Row 1 must be at least as long as row 0, because getActivity indexes it with the same
     * positions.
     */
    String[][] array;

    public StringListAdapter(Context context, String[][] array) {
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
     * 获取目标activity的名字
     *
     * @param position
     * @return
     */
    public String getActivity(int position) {
        return array[1][position];
    }

    /**
     * Replaces the whole array reference; the new array must keep the same shape.
     */
    public void notify(String[][] array) {
        this.array = array;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads the same cell that getItem returns.
        String item = array[0][position];

        ViewHolder holder = null;

        View v = convertView;

        // Inflates only when there is no recycled view, and stores the holder as its tag so later
        // binds can reuse it.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_list_string, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Example: "settings" with a matching R.string field shows that resource; a title with no
        // such field gets -1 back and is shown as-is.
        int titleResId = getResId(item, R.string.class);

        if (titleResId == -1) {
            holder.titleText.setText(item);
        } else {
            holder.titleText.setText(titleResId);
        }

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
        // -1 is the "not found" result. A missing field throws, the exception is caught and
        // printed, and -1 is kept. The fields are static, so the argument passed to getInt is
        // ignored.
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

        @ViewInject(R.id.title_text)
        TextView titleText;

        @ViewInject(R.id.arrow_img)
        ImageView arrowImg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
