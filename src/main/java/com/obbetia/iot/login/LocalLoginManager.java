/*
 * Keeps login accounts in memory and persists them as JSON in a private SharedPreferences file,
 * reloading the account list and the main account on construction. Accounts are indexed by type
 * name, and the main account is also held on its own; saveAccount writes both, and logging out the
 * main type wipes every stored account. login, logout, start and stop defer to the overridable
 * canLogin, canLogout, onStart and onStop hooks, and state records whether start has succeeded.
 * Registered LoginListeners hear of each account added or removed, and of finish on stop.
 */
package com.obbetia.iot.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.login.LoginListener;
import com.obbetia.login.LoginListenerManagerInterface;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class LocalLoginManager extends ListenerManagerBase<LoginListener> implements LoginListenerManagerInterface {
    private SharedPreferences prefs;
    private static final String PREFS_NAME = "login";
    private static final String ACCOUNT_LIST_KEY = "login_list";
    private static final String MAIN_ACCOUNT_KEY = "login_main";
    /**
     * Held apart from accountsByType, so getAccount for the main type reads this field, not the
     * map.
     */
    private Account mainAccount;
    private Gson gson;

    protected static final String MAIN_TYPE_NAME = AccountType.MAIN.getName();
    // 0: not started, 1: started
    protected int state = 0;
    /**
     * Type name of the pending login, set by login and cleared by stop; null means no target.
     */
    protected String loginTarget = null;
    /**
     * Maps account type name to account; saving a second account of the same type replaces the
     * first.
     */
    private HashMap<String, Account> accountsByType = new HashMap<String, Account>(2);
    protected Context context;

    public Account getMainAccount() {
        return mainAccount;
    }

    protected LocalLoginManager(Context context) {
        this.context = context;
        // Reads stored accounts at once, so getAccount answers before any login.
        loadAccounts();
    }

    @SuppressWarnings("unchecked")
    private void loadAccounts() {
        // prefs is assigned only here and later used by logout and saveAccount, so loading must
        // run before either.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accountListStr = prefs.getString(ACCOUNT_LIST_KEY, null);
        if (accountListStr != null) {
            ArrayList<Account> accountList = null;
            try {
                accountList = getGson().fromJson(accountListStr, new TypeToken<ArrayList<Account>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (accountList != null) {
                for (Account account : accountList) {
                    // List entries sharing a type collapse, and the later one wins.
                    accountsByType.put(account.getAccoutType(), account);
                }
            }
        }

        String mainAccountStr = prefs.getString(MAIN_ACCOUNT_KEY, null);
        if (mainAccountStr != null) {
            try {
                mainAccount = getGson().fromJson(mainAccountStr, Account.class);
                Logger.i("UID:" + mainAccount.getUID() + " phone:" + mainAccount.getPhoneNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Gson getGson() {
        // Builds a default Gson lazily and reuses it for every read and write.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.create();
        }
        return gson;
    }

    @Override
    public Account getAccount(String type) {
        Logger.i(getClass().getSimpleName() + " getAccount " + type);
        // A null type means the main account.
        if (type == null) {
            type = MAIN_TYPE_NAME;
        }
        if (type.equals(MAIN_TYPE_NAME)) {
            return mainAccount;
        } else {
            Account account = accountsByType.get(type);
            if (account == null) {
                Logger.i("account == null");
            }
            return account;
        }
    }

    @Override
    public boolean logout(Account account) {
        Logger.i(getClass().getSimpleName() + " logout: " + account);
        String accountType;
        if (account == null) {
            accountType = MAIN_TYPE_NAME;
        } else {
            accountType = account.getAccoutType();
            if (accountType == null) {
                accountType = MAIN_TYPE_NAME;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        boolean removed;
        if (accountType.equals(MAIN_TYPE_NAME)) {
            mainAccount = null;
            editor.remove(MAIN_ACCOUNT_KEY);
            editor.remove(ACCOUNT_LIST_KEY);
            editor.commit();
            for (Account removedAccount : accountsByType.values()) {
                for (LoginListener listener : mListeners) {
                    listener.onAccount(false, removedAccount);
                }
            }
            accountsByType.clear();
            removed = true;
        } else {
            removed = (accountsByType.remove(accountType) != null);
            if (removed) {
                editor.putString(ACCOUNT_LIST_KEY, getGson().toJson(accountsByType.values()));
                editor.commit();
                for (LoginListener listener : mListeners) {
                    listener.onAccount(false, account);
                }
            } else {
                // Nothing was edited, so this commit writes no change.
                editor.commit();
            }
        }
        // canLogout receives the caller's account as given, which may be null.
        if (removed && canLogout(account)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean login(final String target) {
        Logger.i(getClass().getSimpleName() + " login " + target);

        Account account = getAccount(target);
        if (account != null) {
            Logger.i(getClass().getSimpleName() + " login " + target + " already login");
            return false;
        }
        if (target == null) {
            this.loginTarget = MAIN_TYPE_NAME;
        } else {
            this.loginTarget = target;
        }
        return canLogin(target);
    }

    @Override
    public boolean login(final String user, final String pass) {// always false
        Logger.e("not support!");
        return false;
    }

    protected boolean onStart() {
        Logger.i(getClass().getSimpleName() + " onStart");
        return true;
    }

    /**
     * Final, so subclasses change start only through onStart; state becomes 1 only if onStart
     * returns true, and a second call while started returns false.
     */
    protected final boolean start() {
        if (state == 1) {
            Logger.e(getClass().getSimpleName() + " start already started");
            return false;
        } else {
            Logger.i(getClass().getSimpleName() + " start");
            boolean success = onStart();
            if (success) {
                state = 1;
            }
            return success;
        }
    }

    protected boolean onStop() {
        Logger.i(getClass().getSimpleName() + " onStop ");
        return true;
    }

    @Override
    public final boolean stop() {
        loginTarget = null;
        if (state == 0) {
            Logger.e(getClass().getSimpleName() + " stop not started");
            return false;
        }
        onStop();
        if (state == 2 || state == 1) {
            for (LoginListener listener : mListeners) {
                listener.onFinish();
            }
        }
        state = 0;
        return true;
    }

    @Override
    public Collection<Account> getLoginAccounts() {
        // Returns the map's live values view, so later saves and logouts show through it.
        return accountsByType.values();
    }

    @Override
    public void setAccount(Account account) {
        Logger.i("setAccount " + account);
        stop();
        saveAccount(account);
    }

    /**
     * For the main type, a null user name, phone or nick name is copied from the previous main
     * account, so an account carrying only a uid and token keeps the earlier profile fields. It is
     * then written under the main key. Every account is put in the map and the whole list is
     * rewritten. A null account type throws at the equals call.
     */
    protected void saveAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();
        if (account.getAccoutType().equals(MAIN_TYPE_NAME)) {
            if (account.getUID() == null) {
                Logger.e("updateAccount account.getUID() == null");
            }
            if (mainAccount != null) {
                if (account.getUserName() == null) {
                    account.setUserName(mainAccount.getUserName());
                }
                if (account.getPhoneNumber() == null) {
                    account.setPhoneNumber(mainAccount.getPhoneNumber());
                }
                if (account.getNickName() == null) {
                    account.setNickName(mainAccount.getNickName());
                }
            }
            mainAccount = account;
            Logger.i("updateAccount UID:" + mainAccount.getUID() + " phone:" + mainAccount.getPhoneNumber());
            editor.putString(MAIN_ACCOUNT_KEY, getGson().toJson(account));
        }
        accountsByType.put(account.getAccoutType(), account);
        editor.putString(ACCOUNT_LIST_KEY, getGson().toJson(accountsByType.values()));
        editor.commit();
        for (LoginListener listener : mListeners) {
            listener.onAccount(true, account);
        }
    }

    /**
     * By default every logout and login is allowed; subclasses override these hooks.
     */
    protected boolean canLogout(Account account) {
        return true;
    }

    protected boolean canLogin(String target) {
        return true;
    }

    @Override
    public void inactive() {
    }
}
