/*
 * Adds setters for a device's name, online, added and enable flags to IUpdator's generic update
 * methods.
 */
package com.obbetia.core;

/**
 * Device的属性更新接口
 */
public interface DeviceUpdator extends IUpdator {
    boolean updateName(String name);

    boolean updateOnline(boolean isOnline);

    boolean updateIsAdd(boolean isAdd);

    boolean updateIsEnable(boolean isEnable);
}
