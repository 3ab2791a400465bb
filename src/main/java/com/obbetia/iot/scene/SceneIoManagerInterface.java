/*
 * Listener registry for scene ios, with an entry for reprocessing one io.
 */
package com.obbetia.iot.scene;

import com.obbetia.core.ListenerManagerInf;

public interface SceneIoManagerInterface extends ListenerManagerInf<SceneIoBase> {
    void onSceneUpdate(SceneIoBase io);
}
