package com.obbetia.scene;

public interface SceneToggler {

    /**
     * 接口方法 toggle scene
     *
     * @param scene 场景
     */
    boolean enable(Scene scene);

    /**
     * Counterpart of enable, used to switch a scene off.
     */
    boolean disable(Scene scene);
}
