/*
 * Callback pair carrying an int, one called on change and one called on removal.
 */
package com.obbetia.scene;

public interface IntEventListener {

    void onChanged(int newValue);

    void onRemoved(int preValue);
}
