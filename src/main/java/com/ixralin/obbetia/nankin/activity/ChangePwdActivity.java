/*
 * Changes the signed-in user's password. The three password fields share one input filter. Commit
 * runs the local checks in modify, then sends the old and new passwords through the account
 * operate object that initView obtains with mAccountListener. When ModifyPassword succeeds, the
 * listener clears the IConstants login flags, saves the user name with an empty password and
 * returns to LoginActivity; a failure either routes to login or shows the error.
 */
package com.ixralin.obbetia.nankin.activity;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.obbetia.API;
import com.obbetia.core.Account;
import com.obbetia.iot.account.AccountOperateInterface;
import com.obbetia.iot.account.AccountOperateListener;
import com.obbetia.iot.account.AccountOperateType;
import com.obbetia.login.LoginManagerInterface;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseActivity{
	
    @ViewInject(R.id.head_layout) RelativeLayout head_layout;    
    @ViewInject(R.id.left_layout) FrameLayout left_layout;
    @ViewInject(R.id.left_text) TextView left_text;
	@ViewInject(R.id.title_text) TextView title_text;
	@ViewInject(R.id.right_text) TextView right_text;
	
	@ViewInject(R.id.old_icon_img) ImageView old_icon_img;
	@ViewInject(R.id.old_edit) EditText old_edit;	
	@ViewInject(R.id.new_icon_img) ImageView new_icon_img;
	@ViewInject(R.id.new_edit) EditText new_edit;
	@ViewInject(R.id.again_icon_img) ImageView again_icon_img;
	@ViewInject(R.id.again_edit) EditText again_edit;
	
	@ViewInject(R.id.old_layout) RelativeLayout old_layout;
	@ViewInject(R.id.new_layout) RelativeLayout new_layout;
	@ViewInject(R.id.again_layout) RelativeLayout again_layout;
	@ViewInject(R.id.commit_btn) Button commit_btn;
	
	AccountOperateInterface mAccountOperate;
	String oldPwd, newPwd, againNewPwd;
	
	@Override
	public void initView() {
		title_text.setText(R.string.change);
		// mAccountListener is a field initialiser, so it is already set when passed here; results
		// of modifyPassword arrive on it.
		mAccountOperate = API.getAccountOperate(this, mAccountListener);
	}

	@Override
	public void addEvent() {
		// The filter keeps no state, so one instance serves all three fields.
		old_edit.setFilters(new InputFilter[] { filter });
		new_edit.setFilters(new InputFilter[] { filter });
		again_edit.setFilters(new InputFilter[] { filter });
	}
	
	// Rejects spaces, backslashes and double quotes typed into the password fields
	InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,

        Spanned dest, int dstart, int dend) {

            // The whole inserted text is compared, so a single typed space, backslash or double
            // quote is dropped by returning an empty string. A longer inserted chunk that contains
            // them passes, and null accepts the input unchanged.
            if (source.toString().equals(" ") || source.toString().equals("\\") || source.toString().equals("\""))  
                return "";
            return null;
        }
	};

	
	@Event(value={R.id.left_text, R.id.commit_btn}, type=View.OnClickListener.class)
	private void onEventClick(View view) {
		switch (view.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.commit_btn:
			modify();
			break;
		default:
			break;
		}
	}
	
	private void modify() {
		// The checks stop at the first failure, in this order: network, each empty field,
		// mismatch, then length, so only one message shows at a time.
		if(!IConstants.isNetWorkConnected){
			showMsg(R.string.check_network);
			return;
		}
		oldPwd = old_edit.getText().toString().trim();
		newPwd = new_edit.getText().toString().trim();
		againNewPwd = again_edit.getText().toString().trim();
		if(oldPwd.equals("")){
			showMsg("请输入旧密码");
			return;
		}
		if(newPwd.equals("")){
			showMsg("请输入新密码");
			return;
		}
		if(againNewPwd.equals("")){
			showMsg("请再次输入新密码");
			return;
		}
		if(!newPwd.equals(againNewPwd)){
			showMsg("两次密码不一致");
			return;
		}
		// Only the trimmed new password is measured, since it already equals the repeat; lengths 6
		// and 16 pass, while a five-character entry such as abc12 is rejected.
		if(newPwd.length()<6 || newPwd.length()>16){
			showMsg("密码格式错误,长度为6-16位字符");
			return;
		}
		showProgressDialog("正在修改密码");
		mAccountOperate.modifyPassword(oldPwd, newPwd);
	}
	
	AccountOperateListener mAccountListener = new AccountOperateListener() {

		@Override
		public void onAccountOperateOK(AccountOperateType OperateType,
				Account account) {
			cancelProgressDialog();
			// Other operation types only dismiss the progress dialog.
			if (OperateType == AccountOperateType.ModifyPassword){
				showMsg("修改成功");
				// After success the flags mark the user as logged out and the saved password is
				// blanked before the user returns to the login screen.
				IConstants.IsLogin=false;
				IConstants.IsLoginExpired=true;
				saveLoginUserConfig(getUserName(), "");
				gobackToActivity(mContext,LoginActivity.class);
			}
		}

		@Override
		public void onAccountOperateFail(AccountOperateType OperateType,
				int nError, String strErrMsg) {
			cancelProgressDialog();
			// Codes 20008 and 20009 send the user to the login screen instead of showing a
			// message; any other code goes to showErrMsg.
			if(nError == 20008 || nError == 20009){
				goLoginActivity();
			}else{
				showErrMsg(nError, strErrMsg);
			}
		}
	};
	
	
	LoginManagerInterface mLoginManager;




	@Override
	public void isNetWorkConnected(boolean isConnected) {
		if(!isConnected){
			showMsg(R.string.check_network);
		}
	}
	
}
