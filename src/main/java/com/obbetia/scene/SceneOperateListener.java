package com.obbetia.scene;

/**
 * scene 列表操作回调
 */
public interface SceneOperateListener {

    /**
     * 场景添加通知回调
     *
     * @param manager 场景频道
     * @param scene   场景对象
     */
    void onSceneAdded(SceneListenerManager manager, Scene scene);

    /**
     * 场景保存通知回调
     *
     * @param manager 场景频道
     * @param scene   场景对象
     * @param success 是否保存成功
     */
    void onSceneSaved(SceneListenerManager manager, Scene scene, boolean success);

    /**
     * 场景移除通知回调
     *
     * @param manager 场景频道
     * @param scene   场景对象
     * @param success 是否移除成功
     */
    void onSceneDeleted(SceneListenerManager manager, Scene scene, boolean success);

    /**
     * 场景数据变更通知回调
     *
     * @param manager  场景频道
     * @param scene    场景对象
     * @param finished 是否变更完成
     */
    void onSceneChanged(SceneListenerManager manager, Scene scene, boolean finished);


}
