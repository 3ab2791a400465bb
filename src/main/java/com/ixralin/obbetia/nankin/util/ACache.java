/*
 * Hands out one shared ACache per cache directory and creates that directory the first time it is
 * used.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * 文件缓存: one cache per directory, under the app's cache dir ("ACache").
 */
public class ACache {
    /**
     * Keyed by absolute path, so calls made with different Context objects of the same app get the
     * same instance.
     */
    private static final HashMap<String, ACache> caches = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * Synchronized so two threads asking at once cannot each build and store their own instance.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = caches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            caches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }
}
