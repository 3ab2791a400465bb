/*
 * One callback per store operation, carrying the store, the operation kind, the entry, whether it
 * succeeded and an index.
 */
package com.obbetia.persistence;

/**
 * 持久化操作监听
 */
public interface PersistenceListener<T> {
    void onOperate(PersistenceStore<T> dataStore, POperateType operateType, T data, boolean success, int index);

}
