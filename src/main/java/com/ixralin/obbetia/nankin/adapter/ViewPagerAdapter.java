/*
 * Feeds a fragment pager from a list of fragments and a parallel array of titles. The fragment
 * count sets the page count. notify swaps both and redraws. Because getItemPosition always returns
 * POSITION_NONE, every page is rebuilt after a change, and saveState returns null, so this adapter
 * saves no state for restoring.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private ArrayList<Fragment> fragments;
    private FragmentManager fm;
    private FragmentTransaction ft;

    public ViewPagerAdapter(android.support.v4.app.FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm);

        this.fm = fm;
        this.ft = fm.beginTransaction();
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);

    }

    @Override
    public int getCount() {
        // Titles are indexed with the same positions, so the titles array must be at least this
        // long.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void notify(String[] titles, ArrayList<Fragment> fragments) {
        this.titles = titles;
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves nothing saved by this adapter for restoring.
        return null;
    }

    // 在PagerAdapter中，数据集改变后，需要实现getItemPosition这个方法，否则会出现不能及时加载问题。
    // 默认的getItemPosition方法返回POSITION_UNCHANGED, 所以自然就不会有刷新的效果啦^_^
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
