package com.obbetia.persistence;

/**
 * Adds the storage mode, a membership test, an entry count, adding and the time of the last change
 * to DataStore.
 */
public interface PersistenceStore<T> extends DataStore<T> {
    PersistenceMode getMode();

    boolean addOrUpdateData(T data);

    long getLastChangeTime();

    boolean contains(T data);

    long count();
}
