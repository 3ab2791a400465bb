/*
 * Generic scene operations: list scenes, enable or toggle one, and enable one action within a
 * scene.
 */
package com.obbetia.iot.scene;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface SceneOperateGeneral<T, E> {
    @Keep
    List<T> getScenes();

    @Keep
    boolean enableScenes(T scene, boolean enable);

    @Keep
    boolean toggleScenes(T scene);

    @Keep
    boolean enableAction(T scene, E action, boolean enable);
}
