/*
 * Receives the outcome of updateUserProfile; success carries no data.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

@Keep
public interface ModifyUserProfileListener {
    @Keep
    void onUpdateUserProfileSuccess();

    @Keep
    void onUpdateUserProfileFail(int errorCode, String errorMessage);
}
