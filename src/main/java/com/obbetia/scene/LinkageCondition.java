package com.obbetia.scene;

import com.obbetia.iot.scene.SceneCondition;

/**
 * The key/op/value test that starts a linkage scene.
 */
public class LinkageCondition extends SceneCondition {
}
