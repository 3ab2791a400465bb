/*
 * Logs each login callback through Logger and does nothing else; @Keep keeps the class from being
 * stripped by code shrinking.
 */
package com.obbetia.iot.login;

import android.support.annotation.Keep;

import com.obbetia.core.Account;
import com.obbetia.login.LoginManagerListener;
import com.obbetia.utils.Logger;

@Keep
public class LogLoginManagerListener implements LoginManagerListener {

    @Override
    public boolean onRequireLoginScan(String hash) {
        Logger.i("login onRequireLoginScan: " + hash);
        // Returning true claims the scan request, so LoginManager asks no further listeners and
        // keeps nothing pending.
        return true;
    }

    @Override
    public void onAccount(boolean login, Account account) {
        Logger.i("login onAccount: " + login + " " + account);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        Logger.i("login onFail: " + errorCode + " " + errorMsg);
    }

    @Override
    public void onFinish() {
        Logger.i("login onFinish: ");
    }
}
