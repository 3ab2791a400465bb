package com.obbetia.scene;

import com.obbetia.core.ListenerManagerInf;

/**
 * 场景频道接口
 */
public interface SceneListenerManager extends ListenerManagerInf<SceneOperateListener>,SceneOperate{

}
