/*
 * Stores the list as a JSON array under one SharedPreferences key, optionally passed through
 * SkyEncypt. Each constructor sets Local mode, opens a private preferences file named after the
 * element class and loads it once. Every notifyListeners call rewrites the stored string from the
 * whole list before the snapshot reaches listeners.
 */
package com.obbetia.iot.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;

public class SharedPrefsListPersistence<T> extends AbstractListPersistence<T> {

    public static final String LIST_KEY = "getList";
    protected Context context;
    protected Class<T> itemClass;
    private String storeName;
    private SharedPreferences prefs;
    private boolean encrypted = false;
    private Gson gson;

    public SharedPrefsListPersistence(Context context, Class<T> itemClass) {
        persistenceMode = PersistenceMode.Local;
        this.context = context;
        this.itemClass = itemClass;
        // The name depends only on the element class, so two instances for the same class share
        // one preferences file.
        this.storeName = "SPListPersistence" + itemClass.getSimpleName();
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        ensureLoaded();

    }

    public SharedPrefsListPersistence(Context context, Class<T> itemClass, boolean encrypted) {
        this.encrypted = encrypted;

        persistenceMode = PersistenceMode.Local;
        this.context = context;
        this.itemClass = itemClass;
        this.storeName = "SPListPersistence" + itemClass.getSimpleName();
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        ensureLoaded();

    }


    @Override
    protected void load() {

        try {
            // A null value means nothing has been saved yet, and the list stays empty.
            String prefString = prefs.getString(LIST_KEY, null);
            if (prefString != null) {
                if (encrypted) {
                    prefString = SkyEncypt.decode(prefString);

                    // If decoding fails, loading stops and the list stays empty.
                    if (prefString == null) {
                        Logger.e("SPListPersistence readList after decode str == null");
                        return;
                    }
                    prefString = prefString.trim();
                }
                Logger.i("readList: length " + prefString.length());

                JsonParser parser = new JsonParser();
                // If the top level is not an array, an exception is thrown and only logged;
                // elements already parsed before an exception stay in the list.
                JsonArray Jarray = parser.parse(prefString).getAsJsonArray();
                if (gson == null) {
                    gson = new Gson();
                }

                // The list is cleared only for a non-empty array, so an empty array keeps the
                // current items.
                if (Jarray.iterator().hasNext()) {
                    items.clear();
                }

                for (JsonElement obj : Jarray) {
                    if (obj == null) {
                        continue;
                    }

                    T item = gson.fromJson(obj, itemClass);
                    items.add(item);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Load already ran in the constructor, so this Gson is not used for that load; writes use a
     * fresh default Gson.
     */
    public SharedPrefsListPersistence<T> setGson(Gson gson) {
        this.gson = gson;
        return this;
    }


    @Override
    protected void notifyListeners() {
        Gson gson = new Gson();

        String str = gson.toJson(items);
        if (encrypted) {
            str = SkyEncypt.encode(str);
            // If encoding fails, nothing is stored and listeners are not notified, though the
            // in-memory list has already changed.
            if (str == null) {
                Logger.e("SPListPersistence onChange after encode str == null");
                return;
            }
        }

        // commit writes synchronously, so the stored string is up to date before any listener
        // runs.
        prefs.edit().putString(LIST_KEY, str).commit();
        super.notifyListeners();

    }
}
