/*
 * Adds a callback that reports a scene with its new enabled state to the int callbacks.
 */
package com.obbetia.scene;

public interface SceneEnableListener extends IntEventListener {

    void onSceneToggled(Scene scene, boolean enable);
}
