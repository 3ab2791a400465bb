/*
 * Fixes the generic scene listener callbacks to SceneItem.
 */
package com.obbetia.iot.scene;

public interface SceneManagerListener extends SceneManagerListenerGeneral<SceneItem> {
}
