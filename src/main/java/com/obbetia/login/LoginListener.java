/*
 * Login progress callbacks: finish, failure with a code and message, an account's online state,
 * and a request to display a QR code for scan login.
 */
package com.obbetia.login;

import android.support.annotation.Keep;

import com.obbetia.core.Account;

@Keep
public interface LoginListener {
	@Keep
	void onFinish();
	@Keep
	void onFail(int result, String message);
	@Keep
	void onAccount(boolean online, Account account);

	/**
	 * 接收到等待扫描登陆回调
	 * @param qr 返回待显示的二维码
	 */
	@Keep
	boolean onRequireLoginScan(String qr);
}
