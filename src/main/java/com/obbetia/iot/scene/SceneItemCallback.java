/*
 * Callbacks for a general update and for one changed scene.
 */
package com.obbetia.iot.scene;

public interface SceneItemCallback {
    void onUpdate();

    void onItemChanged(SceneItem scene);
}
