/*
 * Shows a non-cancelable prompt with a title, an editable field and cancel and confirm buttons
 * from the dialog_input layout, wired by xUtils annotations. Callers may fill in the title and
 * field, then register a String listener. Either button dismisses the dialog before the listener
 * runs: cancel calls onNegativeListener, and confirm calls onPositiveListener with the trimmed
 * field text.
 */
package com.ixralin.obbetia.nankin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_input)
public class InputDialog extends BaseDialog {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.edit_text)
	EditText editText;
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

	DialogCallBackListener<String> callBack;

	public InputDialog(Context context) {
		super(context);
		this.setCancelable(false);
	}

	public void setTitleText(int str) {
		setTitleText(context.getString(str));
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setEditText(int str) {
		setEditText(context.getString(str));
	}

	public void setEditText(String content) {
		editText.setText(content);
		// Moves the cursor to the end of the inserted text; content must not be null because its
		// length is read here.
		editText.setSelection(content.length());
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void addEvent() {
	}

	public void setOnDialogCallBackListener(DialogCallBackListener<String> callBack) {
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
					// Trimming strips outer whitespace, so "  abc " arrives as "abc" and a blank
					// field arrives as an empty string.
					callBack.onPositiveListener(editText.getText().toString().trim());
				}
				break;
		}
	}
}
