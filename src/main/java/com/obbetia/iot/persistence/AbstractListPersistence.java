/*
 * Keeps a list of items in memory and tells BatchPersistenceListeners about every change. After an
 * add, update, delete or delete-all, each listener gets the full list through onBatchOperate, then
 * an onOperate call with the operation type, success true and code 0. Subclasses supply load,
 * which ensureLoaded runs once. They may also override the hooks for added, deleted and cleared
 * items, remote updates, update checks and an empty listener set. When syncEnabled is off, the
 * in-memory list stays as it is, listeners hear nothing and only the hooks see the change. Items
 * are matched with equals.
 */
package com.obbetia.iot.persistence;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;
import com.obbetia.persistence.BatchPersistenceListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.persistence.PersistenceStore;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * base persistence of list data to listen whose change.
 */
public abstract class AbstractListPersistence<T> implements ListenerManagerInf, PersistenceStore<T> {

    private boolean loaded = false;
    /**
     * Zero means the list has not changed since creation; registerListener then sends no initial
     * snapshot.
     */
    private long lastChangeTime = 0;

    protected PersistenceMode persistenceMode;

    protected List<T> items = new ArrayList<T>();

    // when true, changes are applied to the in-memory list and listeners are notified
    protected boolean syncEnabled = true;

    /**
     * A live read-only view over items, so getDatas always reflects later changes and callers
     * cannot edit the list. The items list must not be reassigned, or this view would keep
     * pointing at the old one.
     */
    private List<T> readOnlyItems = Collections.unmodifiableList(items);
    /**
     * Because this is a set, registering the same listener twice returns false and sends no second
     * snapshot.
     */
    protected HashSet<BatchPersistenceListener<T>> listeners = new HashSet<>();


    @Override
    public boolean addListener(Object listener) {
        return registerListener((BatchPersistenceListener<T>) listener);
    }

    @Override
    public boolean removeListener(Object listener) {
        return unregisterListener((BatchPersistenceListener<T>) listener);
    }

    @Override
    public PersistenceMode getMode() {
        return persistenceMode;
    }

    @Override
    public boolean addOrUpdateData(T item) {

        int index = indexOf(item);
        T exist = null;
        if (index >= 0) {
            exist = items.get(index);
        }
        boolean changed = true;
        if (exist != null) {

            // When the same instance is passed again, there is nothing to replace. The result
            // comes from canUpdate, and no listener is notified.
            if (exist == item) {
                return canUpdate(item);
            } else {
                if (syncEnabled) {
                    // Removing the old item and appending the new one moves the item to the end.
                    // For example, updating b in [a, b, c] gives [a, c, b'].
                    items.remove(index);
                    items.add(item);
                    // In sync mode a replacement returns false, while a new item returns true.
                    // Listeners are still notified below in both cases.
                    changed = false;
                } else {
                    // With sync disabled, the result depends entirely on updateRemote, which
                    // returns false here.
                    changed = updateRemote(item);
                }
            }
        } else {

            if (syncEnabled) {
                items.add(item);
            }
            // Runs even when sync is disabled, so a subclass can forward the new item elsewhere.
            onItemAdded(item);
        }
        if (syncEnabled) {
            // The batch snapshot goes out before the per-operation callback; subclasses that
            // override notifyListeners also persist the list at this point.
            notifyListeners();

            for (BatchPersistenceListener<T> l : listeners) {
                l.onOperate(this, POperateType.AddUpdate, item, true, 0);
            }
        }


        return changed;
    }

    protected void onItemAdded(T item) {

    }

    protected boolean updateRemote(T item) {
        return false;
    }

    protected boolean canUpdate(T item) {
        return true;
    }

    public boolean registerListener(BatchPersistenceListener<T> listener) {
        Logger.i(getClass().getSimpleName() + " addListener");
        boolean added = this.listeners.add(listener);
        if (added) {
            // A new listener gets the current list right away, but only after the list has changed
            // at least once.
            notifyListener(listener);
        }

        return added;
    }

    protected void notifyListener(BatchPersistenceListener<T> listener) {
        if (lastChangeTime != 0) {
            listener.onBatchOperate(this, getDatas());
        }
    }

    protected void ensureLoaded() {

        if (!loaded) {
            // The flag is set before load runs, so a call that reaches ensureLoaded again during
            // loading does not load twice.
            this.loaded = true;
            load();
        }
    }

    protected abstract void load();

    public boolean unregisterListener(BatchPersistenceListener<T> listener) {
        Logger.i(getClass().getSimpleName() + " removeListener");
        boolean removed = this.listeners.remove(listener);

        if (removed) {
            if (this.listeners.size() <= 0) {
                // Called only when a removal takes the set from one listener to none.
                onListenersEmpty();
            }
        }
        return removed;
    }

    @Override
    public long getLastChangeTime() {
        return lastChangeTime;
    }

    protected void touch() {
        this.lastChangeTime = System.currentTimeMillis();
    }

    protected void onListenersEmpty() {

    }


    protected void notifyListeners() {
        Logger.i(getClass().getSimpleName() + " onChange mListeners.size() " + listeners.size());

        // Marking the time before the loop means the change counts even with no listeners, so
        // later registrations still receive a snapshot.
        touch();
        for (BatchPersistenceListener<T> l : listeners) {
            l.onBatchOperate(this, getDatas());
        }
    }

    @Override
    public boolean deleteAll() {

        if (syncEnabled) {
            items.clear();
        }
        // Returns true in every case, even when the list was already empty.
        onDeleteAll();
        if (syncEnabled) {
            notifyListeners();

            for (BatchPersistenceListener<T> l : listeners) {
                l.onOperate(this, POperateType.DeleteAll, null, true, 0);
            }
        }
        return true;
    }

    public boolean canSync() {
        return true;
    }

    protected void onDeleteAll() {

    }


    public int indexOf(Object o) {
        int i = 0;
        for (T data : items) {
            // The stored item's equals decides a match, and the first match wins; the search is
            // linear in the list size.
            if (data.equals(o)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public long count() {
        return items.size();
    }

    public boolean contains(Object o) {
        for (T data : items) {
            if (data.equals(o)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean delete(Object item) {
        Logger.i(getClass().getSimpleName() + " delete " + item);

        int index = indexOf(item);
        // Returns true whenever the item was found, even with sync disabled, where only
        // onItemDeleted sees the removal.
        if (index != -1) {
            if (syncEnabled) {
                items.remove(index);
            }
            onItemDeleted(item);

            if (syncEnabled) {
                notifyListeners();
                for (BatchPersistenceListener<T> l : listeners) {
                    l.onOperate(this, POperateType.Delete, (T) (DeviceInf) item, true, 0);
                }
            }
            return true;
        } else {
            Logger.e(getClass().getSimpleName() + " delete not in list " + items.size());
        }

        return false;
    }

    protected void onItemDeleted(Object item) {

    }

    @Override
    public List<T> getDatas() {
        return readOnlyItems;
    }


}
