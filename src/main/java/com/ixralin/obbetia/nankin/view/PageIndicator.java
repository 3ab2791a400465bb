/*
 * Contract for an indicator bound to a ViewPager: it receives page-change callbacks itself and
 * lets callers attach a pager, jump to a page, add a listener and refresh it.
 */
package com.ixralin.obbetia.nankin.view;

import android.support.v4.view.ViewPager;

/**
 * 页面指示器接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
