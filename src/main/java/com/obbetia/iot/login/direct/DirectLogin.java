/*
 * Signs a user in with mobile number and password against the passport service and turns the reply
 * into a stored main account. getInstance keeps one instance, built around a SignedHttpClient on
 * the passport base URL. login guards with start(), posts the credentials as JSON, and calls
 * stop() on both success and failure, so a new login can begin once the reply has been handled.
 */
package com.obbetia.iot.login.direct;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.login.LocalLoginManager;
import com.obbetia.iot.login.LoginResponse2;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.JsonResponseHandler;
import com.obbetia.iot.net.SignedHttpClient;
import com.obbetia.login.LoginListener;
import com.obbetia.utils.Logger;

/**
 * The login provider LoginManager tries first: logs in with mobile and password over the
 * passport API and keeps the account through LocalLoginManager's storage. Listeners get
 * onAccount (or onFail with the server's code), then onFinish.
 */
public class DirectLogin extends LocalLoginManager {
    public static final String LOGIN_MOBILE_PATH = "account/login/mobile";

    /**
     * Created lazily under the class lock in getInstance, so the context of the first call is the
     * one kept and later contexts are ignored.
     */
    private static DirectLogin instance;
    private SignedHttpClient passportClient;

    public static synchronized DirectLogin getInstance(Context context) {
        if (instance == null) {
            instance = new DirectLogin(context);
        }
        return instance;
    }

    private DirectLogin(Context context) {
        super(context);
        passportClient = new SignedHttpClient(context, SkySdkConstants.getPassportBaseUrl());
        // With no key, request bodies go out as plain JSON rather than encrypted.
        passportClient.setAesKey(null);
    }

    /**
     * Returns false without sending while another login is running.
     */
    @Override
    public boolean login(final String mobile, String password) {
        if (!start()) {
            return false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("password", password);
        return passportClient.postText(LOGIN_MOBILE_PATH, json.toString(),
                new JsonResponseHandler(LoginResponse2.class, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse response) {
                        // The handler was built with LoginResponse2.class, so the reply object
                        // carries uid and token next to the code.
                        LoginResponse2 login = (LoginResponse2) response;
                        Account account = new Account();
                        account.setAccoutType(AccountType.MAIN);
                        account.setUID(login.getUid());
                        account.setToken(login.getToken());
                        // The mobile number serves as both the phone number and the user name of
                        // the account.
                        account.setPhoneNumber(mobile);
                        account.setUserName(mobile);
                        saveAccount(account);
                        // stop() follows saveAccount here and the listener loop on failure, so
                        // start() keeps refusing overlapping logins until the reply is fully
                        // handled.
                        stop();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Logger.e("DirectLogin fail " + errorCode + " " + errorMsg);
                        for (LoginListener listener : mListeners) {
                            listener.onFail(errorCode, errorMsg);
                        }
                        stop();
                    }
                }));
    }
}
