/*
 * Shows service contact details and lets the user dial either of two hotline numbers or open the
 * group website in WebActivity. Dialling goes through a runtime CALL_PHONE permission check. A tap
 * stores the number in temp; if the permission is missing, a request with code 104 is made and the
 * call resumes from onPermissionsGranted using temp. callMobile then asks for confirmation in
 * alertDialog before placing the call.
 */
package com.ixralin.obbetia.nankin.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseDialog;
import com.ixralin.obbetia.nankin.base.BaseEasyPermissionsActivity;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.activity_service_information)
public class ServiceInformationActivity extends BaseEasyPermissionsActivity{
	
	@ViewInject(R.id.head_layout)
	RelativeLayout head_layout;
	@ViewInject(R.id.left_layout)
	FrameLayout left_layout;
	@ViewInject(R.id.left_text)
	TextView left_text;
	@ViewInject(R.id.right_text)
	TextView right_text;
	@ViewInject(R.id.title_text)
	TextView title_text;
	@ViewInject(R.id.mobile_layout)
	RelativeLayout mobileLayout;
	@ViewInject(R.id.mobile_img)
	ImageView mobileImg;
	@ViewInject(R.id.mobile_text)
	TextView mobileText;
	@ViewInject(R.id.hot_line_layout)
	RelativeLayout hotLineLayout;
	@ViewInject(R.id.hot_line_text)
	TextView hotLineText;
	@ViewInject(R.id.web_layout)
	RelativeLayout webLayout;
	@ViewInject(R.id.web_text)
	TextView webText;
	@ViewInject(R.id.web_hint_layout)
	LinearLayout webHintLayout;
	@ViewInject(R.id.web_hint_text)
	TextView webHintText;
	@ViewInject(R.id.web_hint1_text)
	TextView webHint1Text;
	@ViewInject(R.id.web_hint2_text)
	TextView webHint2Text;
	@ViewInject(R.id.hot_line_mobile_layout)
	LinearLayout hotLineMobileLayout;
	@ViewInject(R.id.hot_line_hint1_text)
	TextView hotLineHint1Text;
	@ViewInject(R.id.hot_line_mobile1_text)
	TextView hotLineMobile1Text;
	@ViewInject(R.id.hot_line_mobile2_text)
	TextView hotLineMobile2Text;
	@ViewInject(R.id.hot_line_mobile_view)
	View hotLineMobileView;
	
	AlertDialog alertDialog;
	/**
	 * Holds the number chosen by the last tap, so it survives the asynchronous permission request.
	 */
	String temp="";
	
	@Override
	public void initView() {
		alertDialog = new AlertDialog(this);
		title_text.setText(R.string.service_info);
		// The numbers are wrapped in underline tags so they read as tappable links.
		hotLineMobile1Text.setText(Html.fromHtml("<u>"+"55501234"+"</u>"));
		hotLineMobile2Text.setText(Html.fromHtml("<u>"+"4000000000"+"</u>"));
	}
	
	@Override
	public void addEvent() {
		
	}

	@Event(type = View.OnClickListener.class, value = { R.id.left_layout,R.id.hot_line_mobile1_text,R.id.hot_line_mobile2_text,R.id.web_hint1_text})
	private void onEventClick(View view){
		switch (view.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.hot_line_mobile1_text:
			temp = "55501234";
			// When the permission is missing, the request result decides whether the call goes
			// ahead; it resumes in onPermissionsGranted.
			if(!EasyPermissions.hasPermissions(ServiceInformationActivity.this, Manifest.permission.CALL_PHONE)){
				EasyPermissions.requestPermissions(ServiceInformationActivity.this, "该应用需要获取拨打电话权限!",
						104, Manifest.permission.CALL_PHONE);
				return;
			}
			callMobile(temp);
			break;
		case R.id.hot_line_mobile2_text:
			temp = "4000000000";
			if(!EasyPermissions.hasPermissions(ServiceInformationActivity.this, Manifest.permission.CALL_PHONE)){
				EasyPermissions.requestPermissions(ServiceInformationActivity.this, "该应用需要获取拨打电话权限!",
						104, Manifest.permission.CALL_PHONE);
				return;
			}
			callMobile(temp);
			break;
		case R.id.web_hint1_text:
			// WebActivity receives a two-element array of page title and address.
			goActivity(WebActivity.class, new String[]{"集团网站", "http://www.group.example"});
			break;

		default:
			break;
		}
	}
	
	@Override
	public void isNetWorkConnected(boolean isConnected) {
    	if(!isConnected){
    		showMsg(R.string.check_network);
    	}
	}
	
	
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only code 104 is used here, so a grant always dials the number stored in temp.
		if(requestCode == 104){
			callMobile(temp);
		}
	}
	
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial no system prompt will appear, so the user is sent to the app
        // settings dialog instead.
        if(requestCode == 104 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
        	new AppSettingsDialog.Builder(this).build().show();
        }
	}
	
	private void callMobile(final String mobile){
		alertDialog.setContentText("是否拨打该号码?");
		// The listener is replaced on each call, so the dialog dials the number passed to this
		// call.
		alertDialog.setOnDialogCallBackListener(new BaseDialog.DialogCallBackListener<Object>() {
			
			@Override
			public void onPositiveListener(Object value) {
				
				try{
					// ACTION_CALL dials directly without the dialer screen, which is why
					// CALL_PHONE is required; a permission revoked meanwhile raises the
					// SecurityException caught below.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
		    		startActivity(intent);
		    	}catch (SecurityException e) { 
		    	      e.printStackTrace();
		    	}
			}
			
			@Override
			public void onNegativeListener() {
				
			}
		});
		alertDialog.show();
	}
}
