/*
 * Decides whether a scene condition holds against a device status map.
 */
package com.obbetia.iot.scene;

import java.util.Map;

public interface ConditionMatcher {
    boolean matches(SceneCondition key, Map<String, ?> value);
}
