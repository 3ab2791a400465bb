/*
 * Shows a non-cancelable notice with a title, a message and a single confirm button from the
 * dialog_fault layout, wired by xUtils annotations. The setters write into the injected views and
 * take either text or a string resource ID resolved through the inherited context. A click on the
 * button dismisses the dialog, then calls onPositiveListener(null) if a listener is set;
 * onNegativeListener is never called here.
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

@ContentView(R.layout.dialog_fault)
public class FaultDialog extends BaseDialog {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.content_text)
	TextView contentText;
	@ViewInject(R.id.sure_button)
	Button sureButton;
	@ViewInject(R.id.dialog_layout)
	LinearLayout dialogLayout;
	DialogCallBackListener<?> callBack;

	public FaultDialog(Context context) {
		super(context);
		this.setCancelable(false);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void addEvent() {
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setTitleText(int str) {
		titleText.setText(context.getString(str));
	}

	public void setContentText(String content) {
		contentText.setText(content);
	}

	public void setContentText(int content) {
		contentText.setText(context.getString(content));
	}

	public void setOnDialogCallBackListener(DialogCallBackListener<?> callBack) {
		this.callBack = callBack;
	}

	@Event(type = View.OnClickListener.class, value = { R.id.sure_button })
	private void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.sure_button:
			this.dismiss();
			// Null is the only value that a listener typed with a wildcard accepts.
			if (callBack != null) {
				callBack.onPositiveListener(null);
			}
			break;
		}
	}
}
