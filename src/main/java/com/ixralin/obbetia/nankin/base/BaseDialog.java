/*
 * Base for the app's dialogs. The constructor applies a theme, CommonDialogStyle by default,
 * injects views, then calls initView and addEvent. These run before subclass field initializers,
 * which may overwrite values set in them.
 */
package com.ixralin.obbetia.nankin.base;

import android.app.Dialog;
import android.content.Context;

import com.ixralin.obbetia.nankin.R;

import org.xutils.x;

public abstract class BaseDialog extends Dialog {

	protected Context context;

	public BaseDialog(Context context) {
		this(context, R.style.CommonDialogStyle);
	}
	
	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		x.view().inject(this);
		initView();
		addEvent();
	}

	protected abstract void initView();
	
	protected abstract void addEvent();
	
	public interface DialogCallBackListener<T>{
		public void onPositiveListener(T t);
		public void onNegativeListener();
	}
}
