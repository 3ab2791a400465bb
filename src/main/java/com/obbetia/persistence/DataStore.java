/*
 * Minimal store contract: delete one entry, delete all entries and list them, with success
 * returned as a boolean.
 */
package com.obbetia.persistence;

import java.util.List;

public interface DataStore<T> {
    boolean delete(Object observer);
    boolean deleteAll();
    List<T> getDatas();

}
