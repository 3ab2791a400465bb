/*
 * Exchanges a stored uid and token for a refreshed account by sending a signed GET to the
 * autologin path under the passport base URL. The constructor builds the HTTP client and a JSON
 * handler that parses replies as LoginResponse2. On success the handler calls updateAccount, and
 * on failure it forwards the error code and message to the listener. requestAutoLogin must be
 * called after construction to start the exchange.
 */
package com.obbetia.iot.login;

import android.content.Context;

import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.JsonResponseHandler;
import com.obbetia.iot.net.SignedHttpClient;
import com.obbetia.login.AutoLoginListener;

import java.util.HashMap;
import java.util.Map;

public class AutoLogin {
    public static final String AUTOLOGIN_PATH = "account/autologin";
    private SignedHttpClient netClient;
    private JsonResponseHandler<Object, LoginResponse2> request;
    private AutoLoginListener listener;

    public AutoLogin(Context context, AutoLoginListener listener) {

        this.listener = listener;
        netClient = new SignedHttpClient(context, SkySdkConstants.getPassportBaseUrl());
        netClient.setAesKey(null);

        request = new JsonResponseHandler<Object, LoginResponse2>(LoginResponse2.class, new ResponseListener() {

            @Override
            public void onSuccess(Object arg0, ApiResponse response) {
                // The cast relies on the handler having been created with LoginResponse2.class.
                handleResponse(arg0, (LoginResponse2) response);
            }

            public void handleResponse(Object arg0, LoginResponse2 response) {
                updateAccount(response);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                AutoLogin.this.listener.onUpdateAccountFail(errorCode, errorMsg);
            }
        });
    }

    public void updateAccount(LoginResponse2 loginResponse) {
        // Only the type, uid and token are filled in, so the listener receives a main-type account
        // with no profile fields.
        Account account = new Account();
        account.setAccoutType(AccountType.MAIN);
        account.setUID(loginResponse.getUid());
        account.setToken(loginResponse.getToken());
        listener.onUpdateAccountOK(account);
    }

    public boolean requestAutoLogin(String uid, String ak) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("ak", ak);

        return netClient.getWithParams(AUTOLOGIN_PATH, params, request);
    }
}
