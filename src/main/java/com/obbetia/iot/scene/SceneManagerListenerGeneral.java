/*
 * Callbacks for one changed scene, the whole scene list, and an operation's success.
 */
package com.obbetia.iot.scene;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface SceneManagerListenerGeneral<T> {
    @Keep
    void onSceneChange(T item);

    @Keep
    void onSceneList(List<T> item);

    @Keep
    void onSceneOperate(T scene, boolean success);
}
