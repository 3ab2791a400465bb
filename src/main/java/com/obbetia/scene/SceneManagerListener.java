/*
 * Binds the general scene manager listener to this package's Scene type, kept from shrinking by
 * Keep.
 */
package com.obbetia.scene;

import android.support.annotation.Keep;

import com.obbetia.iot.scene.SceneManagerListenerGeneral;

@Keep
public interface SceneManagerListener extends SceneManagerListenerGeneral<Scene> {


}
