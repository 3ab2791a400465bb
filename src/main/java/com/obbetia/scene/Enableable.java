/*
 * Contract for an on/off flag. The shown implementations return true from updateEnabled only when
 * the flag actually changes.
 */
package com.obbetia.scene;

public interface Enableable {
    boolean updateEnabled(boolean enable);

    boolean isEnabled();
}
