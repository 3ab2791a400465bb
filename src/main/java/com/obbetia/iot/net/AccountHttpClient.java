package com.obbetia.iot.net;

import android.content.Context;

import com.google.gson.Gson;
import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseBaseListener;
import com.obbetia.iot.updator.AccountSyncListener;
import com.obbetia.iot.updator.UpdatorManager;

import java.net.HttpURLConnection;

/**
 * Signed HTTP calls made for the logged-in main account: each carries the headers uid and token.
 * Once attached, it follows the account through UpdatorManager and calls onLogin when an account
 * logs in, onAccountCleared when it goes. Calls made while logged out return false and send
 * nothing.
 */
public class AccountHttpClient extends SignedHttpClient {
    private final Gson gson = new Gson();
    private Account account;

    private final AccountSyncListener syncListener = new AccountSyncListener() {
        @Override
        public void onAccountUpdated(Account updated, boolean saveFlag) {
            setAccount(saveFlag ? updated : null);
        }

        @Override
        public String getAccountType() {
            return AccountType.MAIN.getName();
        }
    };

    public AccountHttpClient(Context context) {
        this(context, SkySdkConstants.getSmartDeviceBaseUrl());
    }

    public AccountHttpClient(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    /** Called when an account has logged in. */
    protected void onLogin() {
    }

    /** Called when the account has logged out. */
    protected void onAccountCleared() {
    }

    /** Follows account changes from now on. */
    public void attach() {
        UpdatorManager.addSyncListener(syncListener);
    }

    public void init() {
        attach();
        refreshAccount();
    }

    /** Takes the account that is logged in now, if any. */
    public void refreshAccount() {
        setAccount(UpdatorManager.getAccount(AccountType.MAIN.getName()));
    }

    private void setAccount(Account newAccount) {
        account = newAccount != null && newAccount.getToken() != null ? newAccount : null;
        if (account != null) {
            onLogin();
        } else {
            onAccountCleared();
        }
    }

    public String getUid() {
        return account == null ? null : account.getUID();
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    @Override
    protected void addHeaders(HttpURLConnection connection) {
        Account a = account;
        if (a != null) {
            connection.setRequestProperty("uid", a.getUID());
            connection.setRequestProperty("token", a.getToken());
        }
    }

    public boolean get(String path, ResponseBaseListener listener) {
        return isLoggedIn() && request("GET", path, null, handler(listener));
    }

    public boolean post(String path, ResponseBaseListener listener) {
        return postRaw(path, "{}", listener);
    }

    public boolean postRaw(String path, String body, ResponseBaseListener listener) {
        return isLoggedIn() && request("POST", path, body, handler(listener));
    }

    public boolean postObject(String path, Object body, ResponseBaseListener listener) {
        return postRaw(path, gson.toJson(body), listener);
    }

    private JsonResponseHandler handler(ResponseBaseListener listener) {
        JsonResponseHandler handler = listener.getCls() != null
                ? new JsonResponseHandler(listener.getCls(), listener)
                : new JsonResponseHandler(listener.getType(), listener);
        return handler.setToken(account.getToken());
    }
}
