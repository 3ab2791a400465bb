/*
 * Adds a boolean toggle callback to the int change and removal callbacks.
 */
package com.obbetia.scene;

public interface BooleanEventListener extends IntEventListener {

    void onToggled(boolean value);
}
