/*
 * Writes one linkage, one timer and one manual scene straight into their list files, then reads
 * them through a fresh scene manager. It changes their enabled flags, adds an action, and checks
 * that a second fresh manager reads all three changes back. restart clears both cached manager
 * fields by reflection, so the next API.getSceneManager call returns a new manager, as
 * assertNotSame checks.
 */
package com.obbetia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obbetia.API;
import com.obbetia.iot.persistence.FileListPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Scenes through API.getSceneManager, kept in their list files across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {

    @Test
    public void sceneEnabledToggledAndReadBackAfterANewManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The scene files as an earlier run left them.
        new FileListPersistence<>(context, LinkageScene.class).addOrUpdateData(new LinkageScene("l1", "回家", "开净水器"));
        new FileListPersistence<>(context, TimerScene.class).addOrUpdateData((TimerScene) new TimerScene().setId("t1"));
        new FileListPersistence<>(context, ManualScene.class).addOrUpdateData(new ManualScene("m1", "洗衣", ""));
        // Done after writing, so the manager used next reads the files and not any cached list.
        restart();

        SceneManagerInterface manager = API.getSceneManager(context);
        LinkageScene linkage = (LinkageScene) find(manager.getScenes(), "l1");
        TimerScene timer = (TimerScene) find(manager.getScenes(), "t1");
        // As stored, the linkage scene starts disabled and the timer scene enabled.
        assertFalse(linkage.isEnabled());
        assertTrue(timer.isEnabled());

        assertTrue(manager.enableScenes(linkage, true));
        assertTrue(linkage.isEnabled());
        // Toggling flips the timer scene from enabled to disabled.
        assertTrue(manager.toggleScenes(timer));
        assertFalse(timer.isEnabled());
        // A scene stored without actions has none to remove.
        assertFalse(manager.enableAction(timer, new SceneAction().setDeviceId("A01122334455"), false));
        // Enabling an action on the manual scene, which has none, adds it.
        assertTrue(manager.enableAction(find(manager.getScenes(), "m1"), new SceneAction().setDeviceId("A01122334455"), true));

        restart();
        SceneManagerInterface again = API.getSceneManager(context);
        assertNotSame(manager, again);
        List<Scene> scenes = again.getScenes();
        // All three scenes come back, with none duplicated by the updates.
        assertEquals(3, scenes.size());
        assertTrue(((LinkageScene) find(scenes, "l1")).isEnabled());
        assertFalse(((TimerScene) find(scenes, "t1")).isEnabled());
        // The action added before the restart is the first one kept.
        assertEquals("A01122334455", find(scenes, "m1").getActions().get(0).getDeviceId());
    }

    private static Scene find(List<Scene> scenes, String id) {
        for (Scene scene : scenes) {
            if (id.equals(scene.getId())) {
                return scene;
            }
        }
        // Fails with the id and the list instead of returning null, so a missing scene is reported
        // here and not as a later exception.
        throw new AssertionError("no scene " + id + " in " + scenes);
    }

    /** What a new process sees: neither API nor SceneManager holds a manager yet. */
    private static void restart() throws Exception {
        // The field is static, so null is the target; together with SceneManager's instance field
        // below, clearing it forces a new manager.
        Field cached = API.class.getDeclaredField("sSceneManager");
        cached.setAccessible(true);
        cached.set(null, null);
        Field instance = SceneManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
