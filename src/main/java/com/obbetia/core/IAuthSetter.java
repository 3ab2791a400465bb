/*
 * Declares one setter that replaces a device's auth flag.
 */
package com.obbetia.core;

public interface IAuthSetter {
    boolean updateAuth(Integer authFlag);
}
