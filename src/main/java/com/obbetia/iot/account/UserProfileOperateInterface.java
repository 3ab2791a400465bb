package com.obbetia.iot.account;

import android.support.annotation.Keep;

import com.obbetia.core.UserProfile;

@Keep
public interface UserProfileOperateInterface {
    /**
     * Returns the locally stored profile, or null when no account is logged in.
     */
    @Keep
    UserProfile getUserProfile();

    /**
     * Fetches from the server and replaces the stored profile; the result arrives through the
     * listener.
     */
    @Keep
    boolean requireUserProfile(RequireUserProfileListener listener);

    @Keep
    boolean uploadUserAvatar(byte[] imgBytes, UserAvatarUploadListener listener);

    @Keep
    boolean updateUserProfile(UserProfile newProfile, ModifyUserProfileListener listener);
}
