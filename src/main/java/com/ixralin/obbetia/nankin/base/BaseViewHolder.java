/*
 * Subclass holders get their @ViewInject fields filled from the given row view.
 */
package com.ixralin.obbetia.nankin.base;

import android.view.View;

import org.xutils.x;

/**
 * 之后使用Holder必须继承BaseViewHolder，否则资源无法加载成功
 */
public class BaseViewHolder {
	
	public BaseViewHolder(View view){
		x.view().inject(this,view);
	}

}
