/*
 * A single process-wide manager that forwards login calls to the first provider class
 * Utils.getInstance can create from a fixed list, and relays the provider's callbacks to its own
 * listeners. It registers an AccountStore with UpdatorManager, so that component reads, deletes
 * and re-saves accounts through the same provider. Account changes reach UpdatorManager before the
 * listeners. autoLogin refreshes the main account's token over the network, and while that request
 * is outstanding getAccount hides the main account. A scan request that no listener accepts is
 * kept pending and offered to the next listener added.
 */
package com.obbetia.iot.login;

import android.annotation.TargetApi;
import android.content.Context;

import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.updator.AccountStore;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.login.AutoLoginListener;
import com.obbetia.login.LoginListener;
import com.obbetia.login.LoginListenerManagerInterface;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.login.LoginManagerListener;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager extends ListenerManagerBase<LoginManagerListener> implements LoginManagerInterface {
    public static final String POLL_LOGIN_CLASS = "com.obbetia.iot.login.poll.PollScanLogin";
    public static final String DIRECT_LOGIN_CLASS = "com.obbetia.iot.login.direct.DirectLogin";
    public static final String AUTO_LOGIN_CLASS = "com.obbetia.iot.login.AutoLogin";
    public static final String SHARE_LOGIN_CLASS = "com.obbetia.iot.login.share.ShareLogin";

    private static LoginManager instance;
    /**
     * Non-null means a scan request is waiting; the empty string stands for a null hash, so that
     * null itself can mean none.
     */
    private String pendingScanKey = null;
    /**
     * Static, and non-null only while an auto-login request is in flight.
     */
    private static AutoLogin autoLogin;
    private Context context;

    private LoginListenerManagerInterface provider;

    @Override
    protected void onNewListener(LoginManagerListener l) {
        // Gives each newly registered listener the chance to accept a pending scan.
        notifyPendingScan(l);
    }

    private AccountStore updatorCallback = new AccountStore() {

        @Override
        public Account loadAccount(String accType) {
            return getAccount(accType);
        }

        @Override
        public boolean deleteAccount(String accoutType) {
            // Goes through getAccount, so while an auto-login is in flight the main account cannot
            // be deleted and this returns false.
            Account account = loadAccount(accoutType);
            return account != null && logout(account);
        }

        @Override
        public boolean saveAccount(Account account) {
            // Re-saving logs the account out and starts a fresh login for its type; a null account
            // falls back to the stored main account, and if there is none it logs in for the main
            // type.
            if (account == null) {
                account = loadAccount(AccountType.MAIN.getName());
            }

            logout(account);
            if (account == null) {
                return login((String) null);
            } else {
                return login(account.getAccoutType());
            }
        }

        @Override
        public void removeAccount(Account account) {
            UpdatorManager.notifyAccountChanged(account, true);
        }
    };

    private LoginListener loginListener = new LoginListener() {

        @Override
        public boolean onRequireLoginScan(String hash) {
            ArrayList<LoginManagerListener> listeners;
            // Listeners are copied under the lock, so a callback can add or remove listeners
            // without disturbing the loop.
            synchronized (mListeners) {
                listeners = new ArrayList<LoginManagerListener>(mListeners);
            }
            for (LoginManagerListener listener : listeners) {
                // The first listener returning true takes the request; the rest are not asked and
                // nothing is stored as pending.
                if (listener.onRequireLoginScan(hash))
                    return true;
            }
            if (hash == null) {
                pendingScanKey = "";
            } else {
                pendingScanKey = hash;
            }
            return false;
        }

        @Override
        @TargetApi(5)
        public void onAccount(boolean login, Account account) {
            notifyAccount(login, account);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            ArrayList<LoginManagerListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<LoginManagerListener>(mListeners);
            }
            for (LoginManagerListener listener : listeners) {
                listener.onFail(errorCode, errorMsg);
            }
        }

        @Override
        public void onFinish() {
            ArrayList<LoginManagerListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<LoginManagerListener>(mListeners);
            }
            for (LoginManagerListener listener : listeners) {
                listener.onFinish();
            }
        }
    };

    public static synchronized LoginManager getInstance(Context context) {
        // Only the first context passed is kept; later calls ignore theirs.
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
        String[] PROVIDERS_LIST = {
                DIRECT_LOGIN_CLASS, POLL_LOGIN_CLASS, SHARE_LOGIN_CLASS
        };
        // Providers are tried in the order direct, poll, share; the first that can be created is
        // subscribed and kept, and the rest are never loaded. If none is created, provider stays
        // null and getAccount returns null.
        for (String className : PROVIDERS_LIST) {
            LoginListenerManagerInterface provider = (LoginListenerManagerInterface) Utils.getInstance(context, className);
            if (provider != null) {
                provider.addListener(loginListener);
                this.provider = provider;
                break;
            }
        }
        UpdatorManager.setAccountStore(updatorCallback);
    }

    public static void warmUp(final String[] args) {
    }

    private void notifyAccount(boolean login, Account account) {
        UpdatorManager.notifyAccountChanged(account, login);
        ArrayList<LoginManagerListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<LoginManagerListener>(mListeners);
        }
        for (LoginManagerListener listener : listeners) {
            listener.onAccount(login, account);
        }
    }

    protected void notifyPendingScan(LoginManagerListener listener) {
        if (pendingScanKey != null) {
            // The empty-string marker is turned back into null; the pending request is dropped
            // after this listener, whether it accepts or not.
            if (listener.onRequireLoginScan(pendingScanKey.equals("") ? null : pendingScanKey)) {
                startLoginScan();
            }
            pendingScanKey = null;
        }
    }

    @Override
    protected boolean onNonListened() {
        provider.inactive();
        return true;
    }

    @Override
    public boolean login(String user, String pass) {
        return provider.login(user, pass);
    }

    private boolean stopProvider() {
        provider.stop();
        return true;
    }

    @Override
    public boolean login(final String target) {
        Logger.e(target);
        return provider.login(target);
    }

    @Override
    public Account getAccount(String type) {
        // 如果autoLogin 不为空 判断type与account type相同，返回null
        if (provider == null || (autoLogin != null && (type == null || AccountType.MAIN.getName().equals(type)))) {
            return null;
        } else {
            return provider.getAccount(type);
        }
    }

    @Override
    public boolean logout(Account account) {
        return provider.logout(account);
    }

    @Override
    public Collection<Account> getLoginAccounts() {
        return provider.getLoginAccounts();
    }

    @Override
    public boolean stop() {
        Logger.i("user called stop");
        stopProvider();
        return true;
    }

    @Override
    public void inactive() {
        provider.inactive();
    }

    @Override
    public void setAccount(Account account) {
        Logger.i("loginManager setAccount");
        provider.setAccount(account);
    }

    @Override
    public boolean autoLogin(final AutoLoginListener listener) {
        Account account = instance.getAccount(null);
        if (account != null) {
            if (!AndroidUtils.checkNetwork(context)) {
                return false;
            }
            autoLogin = new AutoLogin(context, new AutoLoginListener() {

                @Override
                public void onUpdateAccountOK(final Account account) {
                    autoLogin = null;
                    instance.setAccount(account);
                    Logger.i("onUpdateAccountOK");
                    listener.onUpdateAccountOK(account);
                }

                @Override
                public void onUpdateAccountFail(int errorCode, String errorMsg) {
                    autoLogin = null;
                    if (!SkySdkConstants.isInvalidToken(errorCode)) {
                        instance.notifyAccount(true, instance.getAccount(null));
                    }
                    Logger.i("onUpdateAccountFail:" + errorCode + " msg" + errorMsg);
                    listener.onUpdateAccountFail(errorCode, errorMsg);
                }
            });
            return autoLogin.requestAutoLogin(account.getUID(), account.getToken());
        } else {
            return false;
        }

    }

    /**
     * Reports true without starting anything.
     */
    private boolean startLoginScan() {
        return true;
    }
}
