/*
 * Handles device sharing against an account HTTP service. requireShare fetches a mark for a
 * device, encrypts it, Base64-encodes it and gives it to the listener as a scannable code.
 * requireAuth reverses that encoding on a scanned code and posts the mark to authorize the current
 * user. unAuth revokes access and requireSharedUsers lists users. shareInfo, authInfo and the
 * user-list listener's device each act as a pending-request slot that is set before posting and
 * cleared by a response callback. When the client is not logged in, a share or auth request is
 * only recorded, and onLogin replays it.
 */
package com.obbetia.iot.auth;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obbetia.core.DeviceInf;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.iot.base.ResponseTypeOneListener;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.Base64;
import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 单向被扫描的授权Auth
 *
 */
public class SkyPassiveScanAuth implements PassiveScanAuthInterface {
    /**
     * Relative paths, resolved against the base URL that the constructor sets on the client.
     */
    public static final String MARK_PATH = "weblogin/client/getmark";
    public static final String DEVICE_INFO_PATH = "account/v1/device/getinfo";
    public static final String AUTHORIZED_PATH = "account/v1/user/authorized";
    public static final String UNAUTHORIZED_PATH = "account/v1/user/unauthorized";

    /**
     * Returned by shareListener.getType so that response data arrives as AuthTimingInfo; onSuccess
     * casts to that type.
     */
    private final Type shareResponseType = new TypeToken<ApiResponse<AuthTimingInfo>>() {
    }.getType();
    private final Type authUserListType = new TypeToken<ApiResponse<List<AuthUser>>>() {
    }.getType();
    private static final String BASE_URL = "https://api.example/shv2/";
    /**
     * handleShareData uses this key to encrypt the mark, and requireAuth uses it to decrypt the
     * mark. Both must use the same key or the mark will not round-trip. AES-128 takes a 16-byte
     * key.
     */
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    private AccountHttpClient httpBase;
    private Context context;
    private PassiveScanAuthListener listener;
    /**
     * Pending share: non-null from requireShare until the code is delivered or fails. While it is
     * set, further requireShare calls are refused and onLogin resends the request.
     */
    private AuthInfo shareInfo;
    private ResponseTypeOneListener shareListener = new ResponseTypeOneListener() {
        @Override
        public void onFail(int errno, String desc) {
            Logger.e("require share id fail " + desc);
            shareInfo = null;
            listener.onFail(PSAuthOperateType.Share, errno, desc);
        }

        @Override
        public void onSuccess(Object data, ApiResponse apiResponse) {
            handleShareData((AuthTimingInfo) data,
                    apiResponse);
        }

        @Override
        public Type getType() {
            return shareResponseType;
        }

        // Both failures, a missing data object and an exception during encoding, report error code
        // 12 and clear shareInfo so a new share can start.
        public void handleShareData(AuthTimingInfo data, ApiResponse<AuthTimingInfo> response) {
            if (data == null) {
                Logger.e("onData data error");
                shareInfo = null;
                listener.onFail(PSAuthOperateType.Share, 12, "IDData == null");
                return;
            }

            // A response that arrives with no pending share is dropped without any callback.
            if (shareInfo == null) {
                Logger.e("onData mAuthShare == null");
                return;
            }

            String shareCode;
            try {
                byte[] shareBytes = SkyEncypt.encode(data.getMark().getBytes(), ENCRYPT_KEY);
                shareCode = Base64.encode(shareBytes, false);
                Logger.i("Share code: " + shareCode.length());
            } catch (Exception e) {
                Logger.e(e.getMessage());
                e.printStackTrace();
                listener.onFail(PSAuthOperateType.Share, 12, e.getMessage());
                shareInfo = null;
                return;
            }
            listener.onScanCode(shareCode);

            // Cleared only after the listener has received the code, so the next requireShare is
            // accepted from here on.
            shareInfo = null;
        }

    };
    /**
     * On success, reports the authInfo that was sent, then clears it so onLogin will not resend
     * it, and reloads the provided devices.
     */
    private ResponseClassBasicListener authListener = new ResponseClassBasicListener() {

        @Override
        public void onFail(int errno, String desc) {
            listener.onFail(PSAuthOperateType.Auth_Req, errno, desc);
            authInfo = null;
        }

        @Override
        public void onSuccess(Object data, ApiResponse apiResponse) {
            listener.onSuccuss(PSAuthOperateType.Auth_Req, authInfo);
            authInfo = null;
            UpdatorManager.reloadProvidedDevices();
        }
    };
    /**
     * Pending authorization, built by requireAuth and cleared by authListener; onLogin replays it
     * while it is still set.
     */
    private AuthInfo authInfo;
    private Type userListType = new TypeToken<ApiResponse<List<AuthUser>>>() {
    }.getType();
    private AuthUserListListener userListListener;

    public SkyPassiveScanAuth(Context context, PassiveScanAuthListener listener) {
        this.context = context;
        this.listener = listener;
        // onLogin resends each slot that is still set. A slot stays set until its own response
        // arrives, so another login before then resends it again.
        httpBase = new AccountHttpClient(this.context) {
            @Override
            protected void onLogin() {
                Logger.i("SkyPassiveScanAuth onLogined " + shareInfo);
                // resend the requests that were waiting for the login
                if (shareInfo != null) {
                    requestMark(shareInfo.getDeviceid());
                }
                if (authInfo != null) {
                    requestAuth(authInfo);
                }
            }

            @Override
            public void attach() {
                super.attach();
            }
        };
        httpBase.setBaseUrl(BASE_URL);
        httpBase.init();
        userListListener = new AuthUserListListener();
    }

    @Override
    public void requireLogin() {
        httpBase.refreshAccount();
    }

    private boolean requestMark(String deviceid) {
        if (httpBase == null) {
            return false;
        }
        // For device id d1 the body is {"type":"client","deviceid":"d1"}.
        String jsonBody = "{" + "\"type\":\"client\"," + "\"deviceid\":\"" + deviceid + "\"}";
        return httpBase.postRaw(MARK_PATH, jsonBody,
                shareListener);
    }

    /**
     * Returns false only when a share is already pending or the post fails. When logged out it
     * records the request, returns true, and leaves sending to onLogin.
     */
    @Override
    public boolean requireShare(String deviceUId) {
        if (shareInfo != null) {
            Logger.e("already have a request");
            return false;
        }
        shareInfo = new AuthInfo(deviceUId, null, null, null);
        if (httpBase.isLoggedIn()) {
            return requestMark(deviceUId);
        }
        return true;
    }

    @Override
    public boolean unAuth(String deviceid, String otherUserId) {
        if (httpBase.getUid() == null) {
            Logger.e("uid == null");
            return false;
        }
        // The body carries the user being removed as tuid, the device, and the caller's own uid,
        // which the check above requires to be non-null.
        String jsonBody = "{" + "\"tuid\":\"" + otherUserId + "\"," + "\"deviceid\":\"" + deviceid + "\","
                + "\"uid\":\"" + httpBase.getUid() + "\"}";

        // Uses a fresh listener and no pending slot, so revocations can overlap and are never
        // replayed after login.
        return httpBase.postRaw(UNAUTHORIZED_PATH, jsonBody,
                new ResponseClassBasicListener() {

                    @Override
                    public void onFail(int errno, String desc) {
                        listener.onFail(PSAuthOperateType.UnAuth, errno, desc);
                    }

                    @Override
                    public void onSuccess(Object data, ApiResponse apiResponse) {
                        listener.onSuccuss(PSAuthOperateType.UnAuth, null);
                        UpdatorManager.reloadProvidedDevices();
                    }
                });
    }

    /**
     * Sends the whole AuthInfo object. requireAuth sets only mark and tuid, so deviceid, uid and
     * nick are null in what it sends.
     */
    private boolean requestAuth(AuthInfo info) {
        if (httpBase == null) {
            return false;
        }
        return httpBase.postObject(AUTHORIZED_PATH,
                info,
                authListener);
    }

    @Override
    public boolean requireAuth(String mark) {
        if (httpBase == null) {
            Logger.e("mHttpAccountBase == null");
            return false;
        }
        // Undoes handleShareData: Base64-decode, decrypt with the same key, then trim surrounding
        // whitespace. If any step throws, the method returns false and leaves the previous
        // authInfo untouched.
        try {
            byte[] bCodeBuff = Base64.decode(mark);
            byte[] bResult = SkyEncypt.decode(bCodeBuff, ENCRYPT_KEY);
            String markFromTV = new String(bResult).trim();
            authInfo = new AuthInfo(null, null, null, markFromTV);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
            return false;
        }

        // tuid takes the uid known at this moment; a replay from onLogin reuses this same object.
        authInfo.setTuid(httpBase.getUid());
        UpdatorManager.getAccount((String) null);

        // Unlike requireShare, a new call replaces any pending authInfo instead of being refused.
        if (httpBase.isLoggedIn()) {
            return requestAuth(authInfo);
        }
        return true;
    }

    @Override
    public boolean requireSharedUsers(DeviceInf device) {
        Logger.i("requireSharedUsers " + (device != null ? device.getDeviceName() : null));
        if (httpBase.getUid() == null) {
            Logger.e("uid == null");
            return false;
        }

        if (device == null) {
            Logger.e("deviceid == null");
            return false;
        }

        if (device.getDeviceUID() == null) {
            Logger.e("deviceid == null");
            return false;
        }

        // Only one user-list request at a time: a set device marks the listener as busy until
        // onFail or handleUserList clears it.
        if (userListListener.hasDevice()) {
            Logger.e("a request is doing");
            return false;
        }

        // For device UID d1 the body is {"id":"d1"}.
        String jsonBody = "{" + "\"id\":\"" + device.getDeviceUID() + "\"}";

        // The device is stored before posting so the response can be reported against it.
        userListListener.setDevice(device);
        return httpBase.postRaw(DEVICE_INFO_PATH, jsonBody,
                userListListener);
    }

    /**
     * A single reusable listener whose device field doubles as the in-flight flag. The result is
     * reported with that device and then the field is reset.
     */
    private class AuthUserListListener extends ResponseTypeOneListener {
        private DeviceInf device;

        public AuthUserListListener setDevice(DeviceInf device) {
            this.device = device;
            return this;
        }

        public boolean hasDevice() {
            return device != null;
        }

        public void handleUserList(List<AuthUser> data, ApiResponse<List<AuthUser>> response) {
            if (data != null) {
                for (AuthUser au : data) {
                    Logger.i(au.getUid() + " " + au.getNick());
                }
            }
            // data may be null and is passed on unchanged; only a non-null list is logged.
            listener.onAuthUserList(device, data);
            device = null;
        }

        @Override
        public void onFail(int errno, String desc) {
            listener.onFail(PSAuthOperateType.GetAuthList, errno, desc);
            device = null;
        }

        @Override
        public void onSuccess(Object data, ApiResponse apiResponse) {
            handleUserList((List<AuthUser>) data, apiResponse);
        }

        @Override
        public Type getType() {
            return authUserListType;
        }
    }
}
