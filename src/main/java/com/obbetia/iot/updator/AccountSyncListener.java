/*
 * Receives accounts whose type matches getAccountType, together with a save flag.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.Account;


public interface AccountSyncListener {
    void onAccountUpdated(Account account, boolean saveFlag);

    String getAccountType();
}
