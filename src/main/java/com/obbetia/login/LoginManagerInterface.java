/*
 * Login manager contract that adds automatic login, reported through an AutoLoginListener, to the
 * base operations.
 */
package com.obbetia.login;

import android.support.annotation.Keep;

import com.obbetia.core.ListenerManagerInf;

@Keep
public interface LoginManagerInterface extends ListenerManagerInf<LoginManagerListener>, LoginBaseInterface {
	@Keep
	boolean autoLogin(AutoLoginListener listener);
}
