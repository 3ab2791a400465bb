/*
 * Receives the outcome of requireUserProfile; on success the profile has already been written to
 * the local cache.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

import com.obbetia.core.UserProfile;

@Keep
public interface RequireUserProfileListener {
    @Keep
    void onRequireUserProfileSuccess(UserProfile userProfile);

    @Keep
    void onRequireUserProfileFail(int errorCode, String errorMessage);
}
