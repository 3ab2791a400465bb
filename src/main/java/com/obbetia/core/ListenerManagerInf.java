/*
 * Adds and removes listeners of type T, and @Keep stops code shrinking from stripping it.
 */
package com.obbetia.core;

import android.support.annotation.Keep;

@Keep
public interface ListenerManagerInf<T>{
    @Keep
    public boolean addListener(T listener);
    @Keep
    public  boolean removeListener(T listener);
}
