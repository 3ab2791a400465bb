/*
 * Automatic login results: the updated account on success, or an error code and text on failure.
 */
package com.obbetia.login;

import android.support.annotation.Keep;

import com.obbetia.core.Account;

@Keep
public interface AutoLoginListener {
	@Keep
	void onUpdateAccountOK(Account account);
	@Keep
	void onUpdateAccountFail(int errcode, String errinfo);
}
