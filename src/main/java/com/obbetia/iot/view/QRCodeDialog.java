/*
 * Shows a login QR code as a bitmap inside an alert dialog owned by the given activity, building
 * the dialog and its image view once on first use. showQcode rebuilds the image only when the code
 * text changes, and the activity-show flag decides whether a new code pops up at once.
 */
package com.obbetia.iot.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obbetia.utils.QRCodeUtils;
import com.obbetia.utils.Utils;

public class QRCodeDialog {
	private AlertDialog mScanDialog = null;
	private ImageView mScanCodeView = null;
	private Activity mActivity = null;
	private boolean mActivityShowFlag = false;
	private String mScanCode = null;
	
	public QRCodeDialog(Activity activity) {
		mActivity = activity;
	}
	
	public boolean isActivityShowFlag()
	{
		return mActivityShowFlag;
	}
	
	public QRCodeDialog setActivityShowFlag(boolean showFlag)
	{
		mActivityShowFlag = showFlag;
		return this;
	}
	
	public void showQcode(String qr)
	{
		// When the code is the same as last time, the existing dialog is shown again without
		// rebuilding the bitmap.
		if(Utils.equals(qr, mScanCode))
		{
			mScanDialog.show();
		}
		else
		{
			mScanCode = qr;
			Bitmap bitmap = QRCodeUtils.getLoginQRCodeBitmap(mScanCode, 600, 600);
			if( mScanDialog == null ) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
				mScanCodeView = new ImageView(mActivity);
				alertDialog.setView(mScanCodeView);
				mScanDialog = alertDialog.create();
			}
			mScanCodeView.setImageBitmap(bitmap);
			if(mActivityShowFlag) {
				mScanDialog.show();
			}
		}
		
	}

}
