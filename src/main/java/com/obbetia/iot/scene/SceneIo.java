/*
 * Contract for a device-bound scene endpoint: it matches conditions, receives status maps, holds
 * attached inputs and outputs, and accepts executed outputs.
 */
package com.obbetia.iot.scene;

import java.util.Map;

public interface SceneIo extends ConditionMatcher {
    void onDeviceStatus2(Map<String, ?> status);

    boolean addSceneIo(SceneIoBase io);

    boolean containsSceneIo(SceneIoBase io);

    boolean clearSceneIos();

    boolean removeSceneIo(SceneIoBase io);

    String getUid();

    String getName();

    boolean isActive();

    boolean matchesDevice(SceneIoBase io);

    boolean addOutput(SceneOutput output);
}
