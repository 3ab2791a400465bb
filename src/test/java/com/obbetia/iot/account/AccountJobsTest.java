/*
 * Tests registration, login and logout, password reset and change, token-based auto-login, and
 * profile and avatar updates, all driven through the managers that API returns. Calls return at
 * once and results come back on listeners: Operations keeps the last account-operation result and
 * Session the last login outcome. Each expect method waits for a pending result, checks it, and
 * clears it so the next call waits afresh. Most tests start from a fresh account made by
 * StandIns.register, and the helpers log in and out while asserting the manager's current account.
 */
package com.obbetia.iot.account;

import static com.obbetia.StandIns.await;
import static com.obbetia.StandIns.newMobile;
import static com.obbetia.StandIns.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obbetia.API;
import com.obbetia.StandIns;
import com.obbetia.core.Account;
import com.obbetia.core.UserProfile;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.SkyPushRegister;
import com.obbetia.iot.persistence.SharedPrefsObjectPersistence;
import com.obbetia.login.AutoLoginListener;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.login.LoginManagerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account, profile and session jobs against the cloud stand-in (run through stubs/run), called
 * through API the way the app's login, register, password and profile screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Context context;
    /**
     * Passed to getAccountOperate, so the results of accountOperate reach it.
     */
    private final Operations operations = new Operations();
    /**
     * Registered on the login manager in setUp and removed in tearDown, so it only hears login
     * outcomes between the two.
     */
    private final Session session = new Session();
    private AccountOperateInterface accountOperate;
    private LoginManagerInterface loginManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        accountOperate = API.getAccountOperate(context, operations);
        loginManager = API.getLoginManager(context);
        loginManager.addListener(session);
    }

    @After
    public void tearDown() {
        loginManager.removeListener(session);
    }

    @Test
    public void registerWithSmsCodeThenLogInAndOut() throws Exception {
        String mobile = newMobile();
        assertTrue(accountOperate.requireCaptcha(mobile, AccountOperateType.Register));
        operations.expectOk(AccountOperateType.RequireCaptcha);
        String code = smsCode(mobile);

        // A code certain to differ from the real one: 111111 if the real code is 000000, otherwise
        // 000000. It is refused with 20004, and the next call uses the real code.
        accountOperate.registerByPhone(mobile, "first-pass", code.equals("000000") ? "111111" : "000000", mobile);
        assertEquals(20004, operations.expectFail(AccountOperateType.Register));

        accountOperate.registerByPhone(mobile, "first-pass", code, mobile);
        // A successful registration also logs the account in, as the UID comparison that follows
        // shows.
        Account registered = operations.expectOk(AccountOperateType.Register);
        assertEquals(registered.getUID(), loginManager.getAccount(null).getUID());
        logOut();

        // The push id goes to the cloud whenever an account logs in.
        final int[] pushed = {0};
        // Built before the login it should react to, with enableAuto(true) and this rid. The
        // listener counts successes or keeps a failure as a negative code.
        SkyPushRegister push = new SkyPushRegister.Builder(context).enableAuto(true).rid("rid-" + mobile)
                .registerListener(new ResponseClassBasicListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse<Object> response) {
                        pushed[0]++;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        pushed[0] = -code;
                    }
                }).build();

        loginManager.login(mobile, "wrong-pass");
        // A wrong password fails the login with 20002 and leaves no account set.
        assertEquals(20002, session.expectFail());
        assertNull(loginManager.getAccount(null));

        Account account = logIn(mobile, "first-pass");
        assertEquals(registered.getUID(), account.getUID());
        assertEquals(mobile, account.getPhoneNumber());
        await("push id registered", () -> pushed[0] != 0);
        // Exactly one success: the login triggered one push registration and no failure.
        assertEquals(1, pushed[0]);

        logOut();
        // Logged out, the account's HTTP clients send nothing.
        assertFalse(push.registerPush());
        // Both calls return false, and no listener result is waited for.
        assertFalse(accountOperate.modifyPassword("first-pass", "other-pass"));
    }

    @Test
    public void resetAndChangePassword() throws Exception {
        String mobile = register("first-pass");
        logOut();

        accountOperate.requireCaptcha(mobile, AccountOperateType.ResetPassword);
        operations.expectOk(AccountOperateType.RequireCaptcha);
        // The same code serves validateCaptcha and then resetPassword.
        String code = smsCode(mobile);
        accountOperate.validateCaptcha(mobile, code, AccountOperateType.ResetPassword);
        operations.expectOk(AccountOperateType.ValidateCaptcha);
        accountOperate.resetPassword(mobile, "second-pass", code);
        operations.expectOk(AccountOperateType.ResetPassword);

        loginManager.login(mobile, "first-pass");
        // The old password is refused after the reset.
        assertEquals(20002, session.expectFail());
        logIn(mobile, "second-pass");

        accountOperate.modifyPassword("first-pass", "third-pass");
        // modifyPassword checks the old password: a wrong one fails with 20002, and the current
        // one succeeds.
        assertEquals(20002, operations.expectFail(AccountOperateType.ModifyPassword));
        accountOperate.modifyPassword("second-pass", "third-pass");
        operations.expectOk(AccountOperateType.ModifyPassword);
        logOut();
        logIn(mobile, "third-pass");

        // A reset code is only sent for a registered mobile.
        accountOperate.requireCaptcha(newMobile(), AccountOperateType.ResetPassword);
        assertEquals(20001, operations.expectFail(AccountOperateType.RequireCaptcha));
    }

    @Test
    public void autoLoginTradesTheSavedToken() throws Exception {
        String mobile = register("first-pass");
        // The account and its token from before auto-login, kept for comparison and put back
        // later.
        final Account saved = loginManager.getAccount(null);

        final Object[] result = {null};
        AutoLoginListener autoLogin = new AutoLoginListener() {
            @Override
            public void onUpdateAccountOK(Account account) {
                result[0] = account;
            }

            @Override
            public void onUpdateAccountFail(int code, String msg) {
                result[0] = code;
            }
        };
        // True only means auto-login started; the account comes through onUpdateAccountOK, or a
        // code comes through onUpdateAccountFail.
        assertTrue(loginManager.autoLogin(autoLogin));
        await("auto-login", () -> result[0] != null);
        Account renewed = loginManager.getAccount(null);
        assertEquals(saved.getUID(), renewed.getUID());
        // Same user but a new token: the saved token was exchanged for a fresh one.
        assertNotEquals(saved.getToken(), renewed.getToken());
        assertEquals(mobile, renewed.getPhoneNumber());

        // The traded token is no longer good.
        loginManager.setAccount(new Account.Builder(saved).build());
        result[0] = null;
        assertTrue(loginManager.autoLogin(autoLogin));
        await("auto-login", () -> result[0] != null);
        assertEquals(20008, result[0]);
    }

    @Test
    public void profileUpdateAndAvatarAreReadBack() throws Exception {
        String mobile = register("first-pass");
        UserProfileOperateInterface profiles = API.getUserProfileOperate(context);

        final Object[] result = {null};
        // The nickname, mobile, birthday and gender 2 sent here each come back from
        // requireUserProfile below.
        profiles.updateUserProfile(new UserProfile("Lin", mobile, "1990-02-03", 2), new ModifyUserProfileListener() {
            @Override
            public void onUpdateUserProfileSuccess() {
                result[0] = true;
            }

            @Override
            public void onUpdateUserProfileFail(int code, String msg) {
                result[0] = code;
            }
        });
        await("profile update", () -> result[0] != null);
        assertEquals(true, result[0]);

        result[0] = null;
        UserAvatarUploadListener avatarListener = new UserAvatarUploadListener() {
            @Override
            public void onUserAvatarUploadSuccess(String url) {
                result[0] = url;
            }

            @Override
            public void onUserAvatarUploadFail(int code, String msg) {
                result[0] = code;
            }
        };
        // The URL this upload reports is the avatar the profile read back below must carry.
        profiles.uploadUserAvatar(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, avatarListener);
        await("avatar upload", () -> result[0] != null);
        String avatarUrl = (String) result[0];

        result[0] = null;
        profiles.requireUserProfile(new RequireUserProfileListener() {
            @Override
            public void onRequireUserProfileSuccess(UserProfile profile) {
                result[0] = profile;
            }

            @Override
            public void onRequireUserProfileFail(int code, String msg) {
                result[0] = code;
            }
        });
        await("profile", () -> result[0] != null);
        UserProfile profile = (UserProfile) result[0];
        assertEquals("Lin", profile.getNickName());
        assertEquals(mobile, profile.getMobile());
        assertEquals("1990-02-03", profile.getBirthday());
        assertEquals(Integer.valueOf(2), profile.getGender());
        assertEquals(avatarUrl, profile.getAvatar());
        // The profile the manager caches equals the one just fetched.
        assertEquals(profile, profiles.getUserProfile());

        // A new avatar for the cached profile is saved with it, where a restart reads it.
        result[0] = null;
        profiles.uploadUserAvatar(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4}, avatarListener);
        await("second avatar upload", () -> result[0] != null);
        // result[0] holds the new URL from onUserAvatarUploadSuccess; a fresh
        // SharedPrefsObjectPersistence reads the saved UserProfile back from preferences.
        assertEquals(result[0], new SharedPrefsObjectPersistence<>(context, UserProfile.class).getValue().getAvatar());

        logOut();
        // Logout clears the cached profile too.
        assertNull(profiles.getUserProfile());
    }

    private String register(String password) throws Exception {
        // StandIns.register returns the mobile and leaves that account logged in, which the assert
        // checks.
        String mobile = StandIns.register(context, password);
        assertNotNull(loginManager.getAccount(null));
        return mobile;
    }

    private Account logIn(String mobile, String password) {
        // login returns true when the request starts; expectAccount waits for onFinish and checks
        // that no failure came, and the token must match the manager's current account.
        assertTrue(loginManager.login(mobile, password));
        Account account = session.expectAccount();
        assertEquals(account.getToken(), loginManager.getAccount(null).getToken());
        return account;
    }

    private void logOut() {
        loginManager.logout(loginManager.getAccount(null));
        assertNull(loginManager.getAccount(null));
    }

    /** Records what the account operations report. */
    private static class Operations implements AccountOperateListener {
        /**
         * type and code describe the latest report: a null code means none is pending, 0 means OK,
         * and anything else is the error code. account is only set by an OK report.
         */
        AccountOperateType type;
        Integer code;
        Account account;

        @Override
        public void onAccountOperateFail(AccountOperateType type, int errorCode, String errorMessage) {
            this.type = type;
            this.code = errorCode;
        }

        @Override
        public void onAccountOperateOK(AccountOperateType type, Account account) {
            this.type = type;
            this.code = 0;
            this.account = account;
        }

        /**
         * Fails unless the pending result is an OK of the expected type; returns the account that
         * OK carried.
         */
        Account expectOk(AccountOperateType expected) {
            assertEquals(0, result(expected));
            return account;
        }

        /**
         * Fails unless the pending result is a failure of the expected type; returns its error
         * code, such as 20002.
         */
        int expectFail(AccountOperateType expected) {
            int result = result(expected);
            assertNotEquals(0, result);
            return result;
        }

        /**
         * Waits for a pending report, checks its type, and clears code so the next call waits for
         * a new report.
         */
        private int result(AccountOperateType expected) {
            await(expected.toString(), () -> code != null);
            assertEquals(expected, type);
            int result = code;
            code = null;
            return result;
        }
    }

    /** Records what the login manager tells its listeners; each login ends with onFinish. */
    private static class Session implements LoginManagerListener {
        /**
         * Set only when onAccount reports a login; a call with login false leaves it alone.
         */
        Account account;
        Integer failure;
        boolean finished;

        @Override
        public void onAccount(boolean login, Account account) {
            if (login) {
                this.account = account;
            }
        }

        @Override
        public void onFail(int code, String message) {
            failure = code;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public boolean onRequireLoginScan(String qr) {
            return false;
        }

        /**
         * Waits for onFinish, requires that no onFail came first, and returns the account
         * onAccount gave.
         */
        Account expectAccount() {
            await("login", () -> finished);
            assertNull(failure);
            Account result = account;
            reset();
            return result;
        }

        /**
         * Waits for onFinish and returns the code that onFail gave.
         */
        int expectFail() {
            await("login", () -> finished);
            int result = failure;
            reset();
            return result;
        }

        /**
         * Clears all three fields so the next expect waits for the next login's onFinish.
         */
        private void reset() {
            account = null;
            failure = null;
            finished = false;
        }
    }
}
