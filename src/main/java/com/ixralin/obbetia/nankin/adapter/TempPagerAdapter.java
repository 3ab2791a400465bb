/*
 * Pages through an int array of temperatures, showing each as text with "℃" appended. The selected
 * position is drawn at 18sp and the others at 17sp. A SparseArray tracks the TextViews of pages
 * that are currently attached, keyed by position. instantiateItem adds to it and destroyItem
 * removes from it, so notifyDataSetChanged can restyle live pages in place.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;

import org.xutils.common.util.TextSizeUtil;

public class TempPagerAdapter extends PagerAdapter {

    int[] data;
    /**
     * Defaults to 0, so the first page is drawn as selected until notify is called.
     */
    int selected = 0;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only pages the pager has instantiated and not yet destroyed.
     */
    SparseArray<TextView> views;

    public TempPagerAdapter(Context context, LayoutInflater inflater, int[] data) {
        this.context = context;
        this.inflater = inflater;
        this.data = data;
        views = new SparseArray<>();
    }

    public void notify(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Walks by index with keyAt, because the keys are page positions and need not be
        // contiguous.
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            setView(key, views.get(key));
        }
        // Live pages are restyled before the base notification runs.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    public int getItem(int position) {
        return data[position];
    }

    /**
     * 设置视图内容
     *
     * @param position 索引
     * @param view     视图
     */
    private void setView(int position, TextView view) {
        // Example: data[2] = 4 gives "4℃". Both branches use white, so selection only changes the
        // size.
        view.setText(getItem(position) + "℃");
        if (selected == position) {
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup gallery, int position) {
        // Inflated with no parent, then added to the pager by hand below.
        View item = inflater.inflate(R.layout.item_refrigerator_temp, null);
        TextView itemText = (TextView) TextSizeUtil.findLayoutViewById(R.id.item_text, item);
        setView(position, itemText);
        // Recorded so a later notify restyles this page.
        views.put(position, itemText);
        ((ViewPager) gallery).addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Dropped so notifyDataSetChanged never touches a detached view.
        views.remove(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The object returned by instantiateItem is the page view itself.
        return arg0 == arg1;
    }
}
