/*
 * Exposes a held scene io, an input setter and an attachment callback.
 */
package com.obbetia.iot.scene;

public interface SceneIoHolder {
    SceneIoBase getSceneIo();

    void setInput(SceneInput input);

    void attachTo(boolean success, SceneIo lifecycle);
}
