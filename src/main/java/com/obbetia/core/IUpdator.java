/*
 * Applies incoming data and reports either whether anything changed or which attributes did.
 */
package com.obbetia.core;

import java.util.HashSet;

public interface IUpdator {
    boolean update(Object obj);
    HashSet<SKY_PROT_ATTR> getUpdateSet(Object obj);
}
