package com.obbetia.core;

/**
 * Exposes the raw auth bit field that AuthFlag reads. It may be null.
 */
public interface AuthGetter
{
    public Integer getAuthFlag();
}
