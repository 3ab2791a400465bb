package com.obbetia.scene;

import com.obbetia.iot.scene.SceneOperateGeneral;

/**
 * 场景操作基础接口
 */
public interface SceneOperate extends SceneOperateGeneral<Scene,SceneAction> {

}
