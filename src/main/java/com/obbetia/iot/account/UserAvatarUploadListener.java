/*
 * Receives the outcome of uploadUserAvatar; success carries the url that the server returned for
 * the avatar.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

@Keep
public interface UserAvatarUploadListener {
    @Keep
    void onUserAvatarUploadSuccess(String avatarUrl);

    @Keep
    void onUserAvatarUploadFail(int errorCode, String errorMessage);
}
