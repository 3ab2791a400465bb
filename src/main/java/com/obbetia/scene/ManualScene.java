/*
 * A Scene of type Manual with no fields of its own. The no-arg constructor leaves id, name and
 * actions unset, and toString only adds a label.
 */
package com.obbetia.scene;

import com.obbetia.core.SceneType;

public class ManualScene extends Scene {

    public ManualScene() {
        super(SceneType.Manual);
    }

    public ManualScene(String id, String name, String description) {
        super(id, name, description, SceneType.Manual);
    }

    @Override
    public String toString() {
        return "SceneManual{" +
                "} " + super.toString();
    }
}
