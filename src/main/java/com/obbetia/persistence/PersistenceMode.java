/*
 * fromName needs an exact constant name such as "MIX" and throws IllegalArgumentException for any
 * other text. allValues returns a copy of the constants array.
 */
package com.obbetia.persistence;

/**
 * 持久化模式
 * Local 本地数据缓存
 * Online 网络数据缓存
 * MIX 本地和网络数据缓存
 */
public enum PersistenceMode {
    Local, Online, MIX;


    public static PersistenceMode fromName(String name) {
        return Enum.valueOf(PersistenceMode.class, name);
    }

    public static PersistenceMode[] allValues() {
        return (PersistenceMode[]) values().clone();
    }
}
