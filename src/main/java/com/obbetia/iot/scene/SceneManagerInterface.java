/*
 * Combines listener registration and scene operations over SceneItem and SceneOutput with lookup
 * by id.
 */
package com.obbetia.iot.scene;

import android.support.annotation.Keep;

import com.obbetia.core.ListenerManagerInf;

@Keep
public interface SceneManagerInterface extends ListenerManagerInf<SceneManagerListener>, SceneOperateGeneral<SceneItem, SceneOutput> {
    @Keep
    SceneItem getSceneById(String sceneId);
}
