package org.xutils;

import android.app.Application;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for xUtils3's entry class org.xutils.x (the library is served by no registry): the
 * application given at start, the view injector and the databases, one DbManager per file.
 */
public final class x {

    private static Application app;
    private static final ViewInjector viewInjector = new ViewInjector();
    private static final HashMap<String, DbManager> dbs = new HashMap<String, DbManager>();

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static ViewInjector view() {
        return viewInjector;
    }

    /** The database of the config's directory and name (the app's database directory if none). */
    public static synchronized DbManager getDb(DbManager.DaoConfig daoConfig) {
        File dir = daoConfig.getDbDir();
        File file = dir != null ? new File(dir, daoConfig.getDbName()) : app.getDatabasePath(daoConfig.getDbName());
        String key = file.getAbsolutePath();
        DbManager db = dbs.get(key);
        if (db == null) {
            db = new DbManager(file);
            dbs.put(key, db);
        }
        return db;
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application app) {
            x.app = app;
        }
    }
}
