/*
 * Package-private holder that pairs an index with a name.
 */
package com.obbetia.iot.scene;

public class SceneKeyInfo {
    int index;

    String name;
}
