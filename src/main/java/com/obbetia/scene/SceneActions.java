package com.obbetia.scene;

/**
 * 场景相关操作
 */
public class SceneActions {

    /**
     * 添加场景action
     *
     * @param host   场景对象
     * @param action action
     */
    public static boolean addAction(Scene host, SceneAction action) {
        // A null host is reported as failure instead of throwing.
        if (host == null) return false;
        return host.addAction(action);
    }

    /**
     * 移除场景action
     *
     * @param host   场景对象
     * @param action action
     */
    public static boolean removeAction(Scene host, SceneAction action) {
        if (host == null) return false;
        return host.removeAction(action);
    }

    /**
     * 设置场景开关状态
     */
    public static void setSceneEnabled(Scene host, boolean enable) {
        // Public route to the package-private Scene.setEnabled.
        if (host == null) return;
        host.setEnabled(enable);
    }

}
