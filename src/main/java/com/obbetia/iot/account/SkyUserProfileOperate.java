/*
 * Fetches, caches, uploads and updates the user profile through one attached account client.
 * requireUserProfile saves the fetched profile into profileStore, uploadUserAvatar patches the
 * avatar in that cached profile, and getUserProfile reads it back. The cache is emptied when the
 * client reports the account cleared, and also when getUserProfile finds no logged-in account in
 * the account store. updateUserProfile only posts the new profile and leaves the cache unchanged.
 */
package com.obbetia.iot.account;

import android.content.Context;

import com.obbetia.core.SkySdkConstants;
import com.obbetia.core.UserProfile;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.iot.base.ResponseClassListener;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.persistence.SharedPrefsObjectPersistence;
import com.obbetia.iot.updator.AccountStore;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.Base64;
import com.obbetia.utils.Logger;

public class SkyUserProfileOperate implements UserProfileOperateInterface {
    public static final String USER_PROFILE_GET_PATH = "user/profile/get";
    public static final String USER_PROFILE_UPDATE_PATH = "user/profile/update";
    public static final String AVATAR_UPLOAD_PATH = "user/avatar-base64/upload";

    private static SkyUserProfileOperate instance;

    private SharedPrefsObjectPersistence<UserProfile> profileStore;
    private AccountHttpClient request;


    /**
     * Synchronized so that concurrent first calls create a single instance; only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static synchronized SkyUserProfileOperate getInstance(Context context) {
        if (instance == null) {
            instance = new SkyUserProfileOperate(context);
        }
        return instance;
    }

    private SkyUserProfileOperate(Context context) {
        profileStore = new SharedPrefsObjectPersistence<>(context, UserProfile.class);
        // Anonymous subclass, so the cached profile is dropped whenever the client clears its
        // account.
        request = new AccountHttpClient(context, SkySdkConstants.getPassportBaseUrl()) {
            @Override
            protected void onAccountCleared() {
                profileStore.setValue(null);
            }
        };
        request.setAesKey(null);
        request.attach();
        request.refreshAccount();
    }

    @Override
    public UserProfile getUserProfile() {
        AccountStore accountStore = UpdatorManager.getAccountStore();
        // With no account store the login check is skipped and the cached value is returned as is;
        // with a store but no loaded account, the cache is wiped and null is returned.
        if (accountStore != null && accountStore.loadAccount((String) null) == null){
            profileStore.setValue(null);
            return null;
        }
        return profileStore.getValue();
    }

    @Override
    public boolean requireUserProfile(final RequireUserProfileListener listener) {
        return request.get(USER_PROFILE_GET_PATH, new ResponseClassListener() {
            @Override
            public Class getCls() {
                return UserProfileResponse.class;
            }

            @Override
            public void onSuccess(Object data, ApiResponse response) {
                handleResponse(data, (UserProfileResponse)response);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                listener.onRequireUserProfileFail(errorCode, errorMessage);
            }


            public void handleResponse(Object data, UserProfileResponse profile) {
                // toUserProfile builds a new object on each call, so the listener receives a
                // different instance from the one stored.
                UserProfile userProfile = profile.toUserProfile();
                profileStore.setValue(userProfile);
                listener.onRequireUserProfileSuccess(profile.toUserProfile());
            }
        });
    }

    @Override
    public boolean uploadUserAvatar(byte[] imgBytes, final UserAvatarUploadListener listener) {
        String imgbase64 = Base64.encode(imgBytes, false);

        // Built by concatenation rather than Gson, so the encoded text is placed into the JSON
        // string without escaping.
        String body = "{\"avatar\":\"" + imgbase64 + "\"}";

        return request.postRaw(AVATAR_UPLOAD_PATH, body, new ResponseClassListener() {
            @Override
            public Class getCls() {
                return AvatarUploadResponse.class;
            }

            @Override
            public void onSuccess(Object data, ApiResponse response) {
                handleResponse(data, (AvatarUploadResponse)response);
            }

            public void handleResponse(Object data, AvatarUploadResponse response) {
                // The cached profile gets the new avatar and is saved. Success is still reported
                // when no profile is cached.
                UserProfile profile = getUserProfile();
                Logger.i("uploadUserAvatar onData url: " + response.getUrl());

                // Null can also come from getUserProfile wiping the cache because no account is
                // logged in.
                if(profile != null) {
                    profile.setAvatar(response.getUrl());
                    profileStore.setValue(profile);
                    Logger.i("uploadUserAvatar onData " + profile);
                } else {
                    Logger.e("uploadUserAvatar onData profile == null");
                }

                listener.onUserAvatarUploadSuccess(response.getUrl());
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                listener.onUserAvatarUploadFail(errorCode, errorMessage);
            }
        });
    }

    @Override
    public boolean updateUserProfile(UserProfile userProfile, final ModifyUserProfileListener listener) {
        // Only avatar, mobile, nick name, birthday and gender are copied into the request;
        // userProfile must be non-null.
        UserProfileResponse profile = UserProfileResponse.fromUserProfile(userProfile);
        return request.postObject(USER_PROFILE_UPDATE_PATH, profile, new ResponseClassBasicListener() {
            @Override
            public void onSuccess(Object data, ApiResponse<Object> response) {
                // profileStore is not touched, so the cached profile reflects this change only
                // after a later requireUserProfile.
                listener.onUpdateUserProfileSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                listener.onUpdateUserProfileFail(errorCode, errorMessage);
            }
        });
    }
}
