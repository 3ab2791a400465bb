/*
 * Receives the outcome of each account operation, tagged with its type; the account is non-null
 * only after Register or RegisterLogin succeeds.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

import com.obbetia.core.Account;

@Keep
public interface AccountOperateListener {
    @Keep
    void onAccountOperateFail(AccountOperateType type, int errorCode, String errorMessage);

    @Keep
    void onAccountOperateOK(AccountOperateType type, Account account);
}
