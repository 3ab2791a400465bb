/*
 * Login operations shared by the login managers: sign in by phone and password or by uid, stop or
 * deactivate, set or log out an account, and look up logged-in accounts.
 */
package com.obbetia.login;

import android.support.annotation.Keep;

import com.obbetia.core.Account;

import java.util.Collection;

@Keep
public interface LoginBaseInterface {
	@Keep
	boolean login(String phoneNumber, String pwd);

	@Keep
	boolean login(String uid);

	@Keep
	boolean stop();
	@Keep
	void inactive();


	@Keep
	void setAccount(Account account);

	@Keep
	boolean logout(Account account);

	@Keep
	Account getAccount(String uid);
	@Keep
	Collection<Account> getLoginAccounts();
}
