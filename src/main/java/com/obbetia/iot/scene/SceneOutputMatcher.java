/*
 * Tests an output's value map and also supplies an enable flag.
 */
package com.obbetia.iot.scene;

import java.util.Map;

public interface SceneOutputMatcher extends EnableSupplier {
    boolean matches(Map<String, Object> values);
}
