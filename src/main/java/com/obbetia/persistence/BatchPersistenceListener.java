/*
 * Adds a callback that reports a whole list of affected entries from a store in one call to the
 * per-item persistence callback.
 */
package com.obbetia.persistence;

import java.util.List;

/**
 * 批量数据变更通知
 */
public interface BatchPersistenceListener<T> extends PersistenceListener<T> {

    void onBatchOperate(PersistenceStore<T> dataStore, List<T> datas);
}
