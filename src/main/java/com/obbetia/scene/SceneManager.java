/*
 * Keeps scenes in three file-backed stores, one each for manual, linkage and timer scenes, and
 * applies enable and action changes to them. Each change first finds the store that holds the
 * scene, then edits that store's own object rather than the caller's and saves it back. After a
 * change, listeners get onSceneChange with the stored scene. After every attempt, they get
 * onSceneOperate with the caller's scene and the outcome.
 */
package com.obbetia.scene;

import android.content.Context;

import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.persistence.FileListPersistence;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景管理：场景按类型存在各自的列表文件中（ManualSceneList.json 等），开关和动作经 SceneActions
 * 修改，改动写回文件并通知监听者。API.getSceneManager 通过反射调用 getInstance。
 */
public class SceneManager extends ListenerManagerBase<SceneManagerListener> implements SceneManagerInterface, SceneToggler {

    private static SceneManager instance;

    /**
     * This order sets the order of getScenes: manual, then linkage, then timer.
     */
    private final List<SceneStore> stores = new ArrayList<>(3);

    private SceneManager(Context context) {
        stores.add(new SceneStore(context, ManualScene.class));
        stores.add(new SceneStore(context, LinkageScene.class));
        stores.add(new SceneStore(context, TimerScene.class));
    }

    public static synchronized SceneManager getInstance(Context context) {
        if (instance == null) {
            instance = new SceneManager(context);
        }
        return instance;
    }

    @Override
    public List<Scene> getScenes() {
        List<Scene> scenes = new ArrayList<>();
        for (SceneStore store : stores) {
            scenes.addAll(store.getDatas());
        }
        return scenes;
    }

    @Override
    public boolean enableScenes(Scene scene, boolean enable) {
        SceneStore store = storeOf(scene);
        boolean success = false;
        if (store != null) {
            Scene stored = store.find(scene);
            // The caller's scene only locates the entry; the stored copy is the one changed and
            // saved.
            SceneActions.setSceneEnabled(stored, enable);
            success = store.addOrUpdateData(stored);
            // Sent whenever a stored scene was found, whatever addOrUpdateData returned.
            notifyChange(stored);
        }
        notifyOperate(scene, success);
        return success;
    }

    /**
     * 动作开启即加入场景，关闭即从场景移除
     */
    @Override
    public boolean enableAction(Scene scene, SceneAction target, boolean enable) {
        SceneStore store = storeOf(scene);
        boolean success = false;
        if (store != null) {
            Scene stored = store.find(scene);
            // The result from SceneActions decides the rest: when adding or removing fails,
            // nothing is saved or reported as changed.
            success = enable ? SceneActions.addAction(stored, target) : SceneActions.removeAction(stored, target);
            if (success) {
                store.addOrUpdateData(stored);
                notifyChange(stored);
            }
        }
        notifyOperate(scene, success);
        return success;
    }

    @Override
    public boolean toggleScenes(Scene scene) {
        SceneStore store = storeOf(scene);
        if (store == null) {
            // An unknown or null scene still gets an onSceneOperate with false, as in the other
            // operations.
            notifyOperate(scene, false);
            return false;
        }
        // The stored copy's state decides, so a caller holding a stale Scene still flips the
        // current value.
        return store.find(scene).isEnabled2() ? disable(scene) : enable(scene);
    }

    @Override
    public boolean enable(Scene scene) {
        return enableScenes(scene, true);
    }

    @Override
    public boolean disable(Scene scene) {
        return enableScenes(scene, false);
    }

    private SceneStore storeOf(Scene scene) {
        if (scene == null) {
            return null;
        }
        for (SceneStore store : stores) {
            // The first store whose list matches the scene is used, checked in the order manual,
            // linkage, timer.
            if (store.find(scene) != null) {
                return store;
            }
        }
        Logger.e("SceneManager no scene " + scene.getId());
        return null;
    }

    @Override
    protected void onNewListener(SceneManagerListener listener) {
        listener.onSceneList(getScenes());
    }

    private void notifyChange(Scene scene) {
        for (SceneManagerListener listener : mListeners) {
            listener.onSceneChange(scene);
        }
    }

    private void notifyOperate(Scene scene, boolean success) {
        for (SceneManagerListener listener : mListeners) {
            listener.onSceneOperate(scene, success);
        }
    }

    /**
     * 一种场景的列表文件。场景在原对象上修改，同一对象再次保存时（canUpdate）写回文件。
     */
    private static class SceneStore extends FileListPersistence<Scene> {

        @SuppressWarnings("unchecked")
        SceneStore(Context context, Class<? extends Scene> sceneClass) {
            // The cast lets each store be typed as Scene while FileListPersistence receives the
            // concrete subclass.
            super(context, (Class<Scene>) sceneClass);
        }

        Scene find(Scene scene) {
            int index = indexOf(scene);
            // Returns the stored object, not the argument, so edits reach the list that gets
            // saved.
            return index < 0 ? null : items.get(index);
        }

        @Override
        protected boolean canUpdate(Scene item) {
            // Calls notifyListeners and always allows the update, so an entry that is already
            // stored is written back.
            notifyListeners();
            return true;
        }
    }
}
