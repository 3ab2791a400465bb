/*
 * Exposes a device's WAN status bitfield, which may be null; WanFlag.as wraps it for bit tests.
 */
package com.obbetia.core;

public interface WanGetter
{
    public Integer getWanFlag();
}
