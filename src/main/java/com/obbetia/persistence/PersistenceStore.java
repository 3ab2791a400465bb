package com.obbetia.persistence;

/**
 * Adds the storage mode, a membership test and an entry count to DataStore.
 */
public interface PersistenceStore<T> extends DataStore<T> {
    PersistenceMode getMode();

    boolean contains(T data);

    long count();
}
