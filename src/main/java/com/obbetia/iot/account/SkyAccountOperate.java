/*
 * Sends account requests to the passport service and turns each reply into a callback on the
 * shared listener field. Captcha, registration and password reset bodies are built as JSON and
 * posted through passportClient, while a password change goes through the separate attached
 * request client. registerLogin and registerByPhone share registerInfo as a busy flag: one of them
 * sets it, the reply clears it, and a second call made while it is set returns false without
 * sending anything. On a registration success, toAccount builds the Account from registerInfo and
 * the reply before the listener is told.
 */
package com.obbetia.iot.account;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseClassOneListener;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.login.LoginManager;
import com.obbetia.iot.login.LoginResponse2;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.JsonResponseHandler;
import com.obbetia.iot.net.SignedHttpClient;
import com.obbetia.utils.Logger;

public class SkyAccountOperate implements AccountOperateInterface {

    /**
     * Kept for the LoginManager lookup in toAccount.
     */
    private Context context;

    private Gson gson = new Gson();

    private SignedHttpClient passportClient;
    private AccountHttpClient request;

    /**
     * Read when each reply arrives, not when the request is sent, so setListener also redirects
     * replies to requests already in flight; it must be non-null by the time a reply comes back.
     */
    private AccountOperateListener listener;

    /**
     * Non-null while a registerLogin or registerByPhone request is in flight; toAccount reads its
     * mobile and nick name.
     */
    private AccountRegisterInfo registerInfo;

    //1.用户注册
    public static final String REGISTER_MOBILE_PATH = "user/register/mobile";

    //2.发送手机短信验证码
    public static final String SEND_CAPTCHA_PATH = "captcha/mobile/send";

    //3.验证手机验证码
    public static final String VALIDATE_CAPTCHA_PATH = "captcha/mobile/validate";

    //4.用户修改密码
    public static final String CHANGE_PASSWORD_PATH = "user/password/change";

    //5.用户重置密码
    public static final String RESET_PASSWORD_PATH = "user/password-reset/mobile";

    //6.用户注册登录
    public static final String REGLOGIN_MOBILE_PATH = "account/reglogin/mobile";




    /**
     * Both clients point at the same passport base URL; the listener given here can be replaced
     * later through setListener.
     */
    public SkyAccountOperate(Context context, AccountOperateListener listener) {
        this.context = context;
        this.listener = listener;
        passportClient = new SignedHttpClient(context, SkySdkConstants.getPassportBaseUrl());
        passportClient.setAesKey(null);

        request = new AccountHttpClient(context, SkySdkConstants.getPassportBaseUrl());
        request.setAesKey(null);
        request.attach();
    }

    @Override
    public void setListener(AccountOperateListener listener) {
        this.listener = listener;
    }

    //1.获取验证码
    @Override
    public boolean requireCaptcha(String mobile, AccountOperateType type) {
        // type must be non-null, since it is dereferenced here before any body is built.
        Logger.i("requireCaptcha " + type + " " + type.getBid());
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        // The bid follows the caller's type: Register gives {"mobile":...,"bid":1}, and Login,
        // ValidateCaptcha and RequireCaptcha all send -1.
        json.addProperty("bid", type.getBid());
        String body = gson.toJson(json);
        // Returns whatever postText returns; the actual outcome reaches the listener later.
        return passportClient.postText(SEND_CAPTCHA_PATH, body,
                new JsonResponseHandler(ApiResponse.class, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse apiResponse) {
                        // Reported as RequireCaptcha whatever type was passed in, so the listener
                        // cannot tell which flow the captcha was for.
                        listener.onAccountOperateOK(AccountOperateType.RequireCaptcha, null);
                    }

                    @Override
                    public void onFail(int errorStatusCode, String message) {
                        listener.onAccountOperateFail(AccountOperateType.RequireCaptcha,
                                errorStatusCode, message);
                    }
                }));
    }

    //1.验证获取验证码
    @Override
    public boolean validateCaptcha(String mobile, String captcha, AccountOperateType type) {
        Logger.i("validateCaptcha " + type + " " + captcha + " " + type.getBid());
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("captcha", captcha);
        json.addProperty("bid", type.getBid());
        String body = gson.toJson(json);
        return passportClient.postText(VALIDATE_CAPTCHA_PATH, body,
                new JsonResponseHandler(ApiResponse.class, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse apiResponse) {
                        // Reported as ValidateCaptcha regardless of the type argument.
                        listener.onAccountOperateOK(AccountOperateType.ValidateCaptcha, null);
                    }

                    @Override
                    public void onFail(int errorStatusCode, String message) {
                        listener.onAccountOperateFail(AccountOperateType.ValidateCaptcha,
                                errorStatusCode, message);
                    }
                }));
    }

    //6.用户注册登录
    @Override
    public boolean registerLogin(String mobile, String captcha) {
        // Guard shared with registerByPhone: either call refuses to start while the other's reply
        // is still pending.
        if(registerInfo != null) {
            Logger.e("registerByPhone already doing");
            return false;
        }
        // Password and nick name stay null, so the Account built on success has a null nick name.
        registerInfo = new AccountRegisterInfo(mobile, captcha, null, null);
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        // Always 2 here, independent of any captcha type used earlier.
        json.addProperty("bid", AccountOperateType.RegisterLogin.getBid());
        json.addProperty("captcha", captcha);
        String body = gson.toJson(json);

        return passportClient.postText(REGLOGIN_MOBILE_PATH, body,
                new JsonResponseHandler(LoginResponse2.class, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse apiResponse) {
                        handleLogin(data, (LoginResponse2) apiResponse);
                    }

                    // toAccount must run before registerInfo is cleared, because it reads the
                    // mobile and nick name from it.
                    public void handleLogin(Object data, LoginResponse2 response) {
                        Account account = toAccount(response);

                        listener.onAccountOperateOK(AccountOperateType.RegisterLogin, account);
                        // Cleared only after the listener returns, so a registration started from
                        // inside onAccountOperateOK is refused.
                        registerInfo = null;
                    }

                    @Override
                    public void onFail(int errorStatusCode, String message) {
                        // Cleared before the listener runs, so the listener may retry registration
                        // straight away.
                        registerInfo = null;
                        listener.onAccountOperateFail(AccountOperateType.RegisterLogin,
                                errorStatusCode, message);
                    }
                }));
    }

    //1.用户注册
    @Override
    public boolean registerByPhone(String mobile, String password, String captcha, String nickName) {
        if(registerInfo != null) {
            Logger.e("registerByPhone already doing");
            return false;
        }

        // Stored before sending so that toAccount can fill the Account from it when the reply
        // arrives.
        registerInfo = new AccountRegisterInfo(mobile, captcha, password, nickName);
        // Gson writes the fields by name, as
        // {"mobile":...,"captcha":...,"password":...,"nick_name":...}; with default Gson settings,
        // null fields are left out, and no bid is sent.
        String body = gson.toJson(registerInfo);

        return passportClient.postText(REGISTER_MOBILE_PATH, body,
                new JsonResponseHandler(LoginResponse2.class, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data, ApiResponse apiResponse) {
                        handleLogin(data, (LoginResponse2)apiResponse);
                    }

                    public void handleLogin(Object data, LoginResponse2 response) {
                        Account account = toAccount(response);

                        // Same order as registerLogin: the account is built and stored, the
                        // listener is told, then the busy flag is released.
                        listener.onAccountOperateOK(AccountOperateType.Register, account);
                        registerInfo = null;
                    }

                    @Override
                    public void onFail(int errorStatusCode, String message) {
                        registerInfo = null;
                        listener.onAccountOperateFail(AccountOperateType.Register,
                                errorStatusCode, message);
                    }
                })
        );
    }

    /**
     * Requires registerInfo to be set. Name and phone come from the pending registration, uid and
     * token from the response, and the phone number doubles as the user name. The new account is
     * stored as the logged-in main account.
     */
    private Account toAccount(LoginResponse2 response) {
        Account account = new Account();
        account.setAccoutType(AccountType.MAIN);
        // Null after registerLogin, which records no nick name.
        account.setNickName(registerInfo.nick_name);
        account.setPhoneNumber(registerInfo.mobile);
        account.setUserName(registerInfo.mobile);
        account.setUID(response.getUid());
        account.setToken(response.getToken());
        LoginManager.getInstance(context).setAccount(account);
        return account;
    }

    //5.用户重置密码
    @Override
    public boolean resetPassword(String mobile, String password, String captcha) {
        // No bid is sent here, unlike the captcha requests.
        JsonObject json = new JsonObject();
        json.addProperty("mobile", mobile);
        json.addProperty("password", password);
        json.addProperty("captcha", captcha);
        String body = gson.toJson(json);
        return passportClient.postText(RESET_PASSWORD_PATH, body, new JsonResponseHandler(ApiResponse.class, new ResponseListener() {
            @Override
            public void onSuccess(Object data, ApiResponse apiResponse) {
                listener.onAccountOperateOK(AccountOperateType.ResetPassword, null);
            }

            @Override
            public void onFail(int errorStatusCode, String message) {
                listener.onAccountOperateFail(AccountOperateType.ResetPassword,
                        errorStatusCode, message);
            }
        }));
    }

    //修改密码
    @Override
    public boolean modifyPassword(String oldPassword, String newPassword) {

        // Carries no mobile and goes through the attached request client instead of
        // passportClient.
        JsonObject json = new JsonObject();
        json.addProperty("old_password", oldPassword);
        json.addProperty("new_password", newPassword);
        String body = gson.toJson(json);

        return request.postRaw(CHANGE_PASSWORD_PATH, body, new ResponseClassOneListener() {
            @Override
            public Class getCls() {
                // The reply is parsed as a plain ApiResponse, and its data is never read.
                return ApiResponse.class;
            }

            @Override
            public void onSuccess(Object data, ApiResponse apiResponse) {
                listener.onAccountOperateOK(AccountOperateType.ModifyPassword, null);
            }

            @Override
            public void onFail(int errorStatusCode, String message) {
                listener.onAccountOperateFail(AccountOperateType.ModifyPassword,
                        errorStatusCode, message);
            }
        });
    }
}
