/*
 * Scene manager contract kept from shrinking by Android's Keep annotation. It joins listener
 * management to scene operations and adds enabling a scene or one of its actions, toggling a scene
 * and listing scenes.
 */
package com.obbetia.scene;

import android.support.annotation.Keep;

import com.obbetia.core.ListenerManagerInf;

import java.util.List;

@Keep
public interface SceneManagerInterface extends ListenerManagerInf<SceneManagerListener>, SceneOperate {

    @Keep
    boolean enableScenes(Scene scene, boolean enable);

    @Keep
    boolean enableAction(Scene scene, SceneAction target, boolean enable);

    @Override
    @Keep
    List<Scene> getScenes();

    @Keep
    boolean toggleScenes(Scene scene);
}
