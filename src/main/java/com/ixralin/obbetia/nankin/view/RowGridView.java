/*
 * A GridView whose height can be set by hand to a given number of rows, using the height of its
 * first item as the row height.
 */
package com.ixralin.obbetia.nankin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

public class RowGridView extends GridView{
	public RowGridView(Context context)
	{
		super(context);
	}

	public RowGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RowGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setRow(int rows, BaseAdapter adapter){

		// Measures with the grid's own adapter, not the one passed in; if the grid has no adapter,
		// nothing changes.
		ListAdapter listAdapter = getAdapter();
		if (listAdapter == null) {  
			return;  
		} 

		//获取gridview每行item的高度
		View view = listAdapter.getView(0, null, this);
		view.measure(0, 0);  
		int height = view.getMeasuredHeight();  
		//获取gridview的布局参数
		ViewGroup.LayoutParams params = getLayoutParams();
		//设置gridview高度
		params.height = height*rows;
		setLayoutParams(params);  
		//读取完数据后，刷新gridview
		adapter.notifyDataSetChanged();
	}

}
