/*
 * Storage for accounts keyed by a type string, which UpdatorManager loads, saves, removes and
 * deletes.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.Account;


public interface AccountStore {
    Account loadAccount(String accoutType);



    boolean saveAccount(Account account);

    void removeAccount(Account account);

    boolean deleteAccount(String accoutType);


}
