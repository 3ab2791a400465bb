/*
 * Puts an online and a local AbstractListPersistence behind one PersistenceStore and decides which
 * one serves each call. initPersistences creates the stores by class name and registers one
 * forwarding listener on each. When the online store publishes a list, the local store is
 * reconciled to match it, and local snapshots are republished to this object's own listeners.
 * Reads come from the local store when present, otherwise from the online one. Writes go online
 * only for a logged-in account with a working network, and to the local store otherwise.
 * Subclasses narrow the routing by overriding the canUse, shouldDeleteLocal and
 * handleOnlineFailure hooks.
 */
package com.obbetia.iot.persistence;

import android.content.Context;

import com.obbetia.core.Account;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.persistence.BatchPersistenceListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.persistence.PersistenceStore;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MixPersistence<T> extends ListenerManagerBase<BatchPersistenceListener<T>> implements PersistenceStore<T> {

    /**
     * One instance is registered on both stores and tells them apart by getMode.
     */
    private BatchPersistenceListener<T> innerListener = new ForwardingListener();

    private class ForwardingListener implements BatchPersistenceListener<T> {

        @Override
        public void onBatchOperate(PersistenceStore<T> persistence, List<T> datas) {

            Logger.i("MixPersistence onListChange " + persistence.getClass().getSimpleName() + " " + persistence.getMode());
            // Local items missing from the online list go to removeLocal, and every online item is
            // then upserted locally. For example, local [a, b, c] and online [b, d] remove a and
            // c, update b and add d. Each local change comes back here as a Local snapshot.
            if (persistence.getMode() == PersistenceMode.Online) {
                List<T> locals = new ArrayList<>(localPersistence.getDatas());
                locals.removeAll(datas);
                for (T t : locals) {
                    removeLocal(t);
                }

                for (T data : datas) {
                    localPersistence.addOrUpdateData(data);

                }

            }

            // Local snapshots are republished using this object's getDatas, so outside listeners
            // always see the local list when one exists.
            if (persistence.getMode() == PersistenceMode.Local) {
                notifyAllListeners();
            }

        }

        @Override
        public void onOperate(PersistenceStore<T> persistence, POperateType ptype, T data, boolean success, int errorCode) {
            Logger.i("MixPersistence onOperateResult " + persistence.getClass().getSimpleName() + " " + ptype + " " + success);

            // A subclass can absorb a failed online Add by returning true from
            // handleOnlineFailure; the default returns false, so the failure is forwarded.
            if (persistence.getMode() == PersistenceMode.Online && ptype == POperateType.Add && success == false) {
                if (handleOnlineFailure(data, errorCode)) {
                    return;
                }
            }
            // Because && binds tighter than ||, results are forwarded from the online store, or
            // from the local store only when no online store exists. Otherwise local results are
            // dropped.
            if (persistence == localPersistence && onlinePersistence == null || persistence == onlinePersistence) {
                for (BatchPersistenceListener<T> l : mListeners) {
                    l.onOperate(MixPersistence.this, ptype, data, success, errorCode);
                }

            }
        }
    }

    protected AbstractListPersistence<T> onlinePersistence;
    protected AbstractListPersistence<T> localPersistence;
    protected Context context;

    protected MixPersistence(Context context) {
        this.context = context;
    }

    /**
     * Stores are assigned in array order, so a later store of the same mode replaces an earlier
     * one. Null instances are skipped, and any non-null store is registered with the listener
     * whatever its mode.
     */
    protected void initPersistences(String[] classNames) {
        for (String className : classNames) {
            AbstractListPersistence mstore = (AbstractListPersistence) Utils.getInstance(context, className);
            if (mstore != null) {
                if (mstore.getMode() == PersistenceMode.Online) {
                    onlinePersistence = mstore;
                    Logger.i("MixPersistence mOnline init");
                } else if (mstore.getMode() == PersistenceMode.Local) {
                    localPersistence = mstore;
                    Logger.i("MixPersistence mLocal init");
                }

                mstore.registerListener(innerListener);
            }
        }
    }

    public void checkOnlineSync() {
        if (onlinePersistence != null) {
            // The return value of canSync is ignored; the call matters only for what the online
            // store does inside it.
            onlinePersistence.canSync();
        }
    }


    @Override
    protected void onNewListener(BatchPersistenceListener<T> listener) {
        notifyNewListener(listener);
    }

    protected void notifyNewListener(BatchPersistenceListener<T> listener) {
        // Sends no snapshot when neither store exists.
        if (getDatas() != null) {
            listener.onBatchOperate(this, getDatas());
        }
    }

    @Override
    public boolean addOrUpdateData(T data) {
        Logger.i("MixPersistence addOrUpdateData");

        Account account = UpdatorManager.getAccount(null);
        // Login is judged only by whether an account is saved.
        boolean loggedIn = account != null;
        boolean networkOk = AndroidUtils.checkNetwork(context);

        if (onlinePersistence != null && canUseOnline(data) && loggedIn && networkOk) {
            Logger.i("MixPersistence addOrUpdateData mOnline");

            return onlinePersistence.addOrUpdateData(data);
        } else if (localPersistence != null && canUseLocal(data)) {
            Logger.i("MixPersistence addOrUpdateData mLocal");

            boolean added = localPersistence.addOrUpdateData(data);
            // For the local store, true means a new item; a replacement returns false. Even then,
            // the local store's own notification reaches innerListener and republishes the list.
            if (added) {
                notifyAllListeners();
            }
            return added;
        } else {
            // Returns false when neither store may take the item.
            return false;
        }

    }

    @Override
    public PersistenceMode getMode() {
        return PersistenceMode.MIX;
    }

    @Override
    public boolean contains(T data) {
        List<T> datas = getDatas();
        return datas != null && datas.contains(data);
    }

    @Override
    public long count() {
        List<T> datas = getDatas();
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getLastChangeTime() {
        if (localPersistence != null) {
            return localPersistence.getLastChangeTime();
        }
        if (onlinePersistence != null) {
            return onlinePersistence.getLastChangeTime();
        }

        return 0;
    }

    @Override
    public boolean deleteAll() {
        boolean deleted = false;
        boolean localChanged = false;

        // Items that canUseOnline rejects are deleted from the local store one by one here. The
        // online deleteAll leads to a reconcile against an empty list, and removeLocal only
        // removes items that canUseOnline accepts.
        if (localPersistence != null && onlinePersistence != null) {
            // The loop runs over a copy because delete changes the live list behind getDatas.
            for (T data : new ArrayList<>(localPersistence.getDatas())) {
                if (!canUseOnline(data)) {
                    if (localPersistence.delete(data)) {
                        localChanged = true;
                    }
                }
            }
        }
        if (onlinePersistence != null) {
            deleted = onlinePersistence.deleteAll();
        } else if (localPersistence != null) {
            // With only a local store that is already empty, nothing is cleared and the result is
            // false.
            if (localPersistence.getDatas().size() > 0) {
                deleted = localPersistence.deleteAll();
                localChanged = true;
            }

        }
        if (localChanged) {
            notifyAllListeners();
        }
        return deleted;
    }

    @Override
    public boolean delete(Object data) {

        boolean deleted = false;

        // The online store wins when it holds the item; otherwise the local store is used only if
        // shouldDeleteLocal allows it.
        if (onlinePersistence != null && onlinePersistence.contains(data)) {
            deleted = onlinePersistence.delete(data);
        } else if (localPersistence != null && shouldDeleteLocal(data)) {

            deleted = localPersistence.delete(data);
            if (deleted) {
                notifyAllListeners();

            }
        }

        return deleted;
    }

    private void notifyAllListeners() {
        for (BatchPersistenceListener<T> l : mListeners) {
            l.onBatchOperate(this, getDatas());
        }
    }

    @Override
    public List<T> getDatas() {
        // Returns the store's live read-only view, or null when neither store exists; contains and
        // count treat that null as empty.
        if (localPersistence != null) {
            return localPersistence.getDatas();
        }
        if (onlinePersistence != null) {
            return onlinePersistence.getDatas();
        }
        Logger.e("Mix getDatas return null");
        return null;
    }

    protected void removeLocal(T d) {
        // Only items that the online side owns, as judged by canUseOnline, are removed during
        // reconciliation.
        if (canUseOnline(d)) {
            if (localPersistence != null) {
                localPersistence.delete(d);
            }
        }
    }

    protected boolean handleOnlineFailure(T data, int errorCode) {
        Logger.i("onOnlineStoreFail " + data);

        return false;
    }


    protected boolean canUseOnline(Object data) {
        return true;
    }

    protected boolean canUseLocal(T data) {
        return  true;
    }


    public AbstractListPersistence<T> getOnlinePersistence() {
        return onlinePersistence;
    }

    public AbstractListPersistence<T> getLocalPersistence() {
        return localPersistence;
    }

    public void saveLocal() {
        if (localPersistence != null) {
            // Forces the local store to persist and republish, for example after its items were
            // changed in place.
            localPersistence.notifyListeners();
        }
    }

    protected boolean shouldDeleteLocal(Object data) {
        return true;
    }

}
