/*
 * Shows a non-cancelable confirmation dialog with a message and cancel and confirm buttons. xUtils
 * annotations do the wiring: @ContentView picks dialog_alert, @ViewInject binds the views to
 * fields, and @Event sends clicks on both buttons to onEventClick. Callers set the text and a
 * listener; each click dismisses the dialog first, then calls onNegativeListener for cancel or
 * onPositiveListener(null) for confirm.
 */
package com.ixralin.obbetia.nankin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_alert)
public class AlertDialog extends BaseDialog {

	@ViewInject(R.id.content_text)
	TextView contentText;
	@ViewInject(R.id.dialog_layout)
	LinearLayout dialogLayout;
	@ViewInject(R.id.button_layout)
	LinearLayout buttonLayout;
	@ViewInject(R.id.line)
	View line;
	@ViewInject(R.id.cancel_button)
	Button cancelButton;
	@ViewInject(R.id.line2)
	View line2;
	@ViewInject(R.id.sure_button)
	Button sureButton;

	DialogCallBackListener<?> callBack;

	public AlertDialog(Context context) {
		super(context);
		// With cancelable off, the back key and outside touches do not close the dialog, so the
		// user leaves through the buttons.
		this.setCancelable(false);
	}

	/**
	 * Writes into the injected view, so it works only once xUtils has filled contentText.
	 */
	public void setContentText(String content) {
		contentText.setText(content);
	}

	public void setContentText(int str) {
		contentText.setText(context.getString(str));
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void addEvent() {

	}

	public void setOnDialogCallBackListener(DialogCallBackListener<?> callBack) {
		this.callBack = callBack;
	}

	@Event(type = View.OnClickListener.class, value = { R.id.cancel_button, R.id.sure_button })
	private void onEventClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				this.dismiss();
				if (callBack != null) {
					callBack.onNegativeListener();
				}
				break;
			case R.id.sure_button:
				this.dismiss();
				if (callBack != null) {
					// A listener typed with a wildcard accepts null as its only argument, so
					// confirm carries no value.
					callBack.onPositiveListener(null);
				}
				break;
		}
	}
}
