/*
 * Login callbacks for the login manager, identical to LoginListener but marked with @Keep.
 */
package com.obbetia.login;

import android.support.annotation.Keep;

@Keep
public interface LoginManagerListener extends LoginListener {

}
