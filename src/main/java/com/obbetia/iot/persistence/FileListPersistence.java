/*
 * Stores the list as a JSON array in a config file, optionally passed through SkyEncypt on the way
 * in and out. Each constructor sets Local mode and a file name, by default the element class's
 * simple name plus "List.json", and then loads the file once. Every notifyListeners call rewrites
 * the whole file from the in-memory list before the snapshot goes to listeners.
 */
package com.obbetia.iot.persistence;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;
import com.obbetia.utils.Utils;

import java.io.File;

public class FileListPersistence<T> extends AbstractListPersistence<T> {


    protected Context context;
    protected Class<T> itemClass;
    private String fileName;
    private File file;
    /**
     * Must be set before ensureLoaded runs, because load reads it; the third constructor therefore
     * assigns it first.
     */
    private boolean encrypted = false;
    /**
     * Load runs inside the constructor, so a Gson passed to setGson afterwards does not take part
     * in it. Writes always use a fresh default Gson.
     */
    private Gson gson;

    public FileListPersistence(Context context, Class<T> itemClass) {
        persistenceMode = PersistenceMode.Local;
        this.context = context;
        this.itemClass = itemClass;
        this.fileName = itemClass.getSimpleName() + "List.json";
        ensureLoaded();

    }

    public FileListPersistence(Context context, Class<T> itemClass, String fileName) {
        persistenceMode = PersistenceMode.Local;
        this.context = context;
        this.itemClass = itemClass;
        this.fileName = fileName;
        ensureLoaded();

    }


    public FileListPersistence(Context context, Class<T> itemClass, boolean encrypted) {
        this.encrypted = encrypted;

        persistenceMode = PersistenceMode.Local;
        this.context = context;
        this.itemClass = itemClass;
        this.fileName = itemClass.getSimpleName() + "List.json";
        ensureLoaded();

    }




    @Override
    protected void load() {

        try {
            if (file == null) {
                // The file is looked up once and then reused for every later write.
                file = AndroidUtils.getConfigFile(context, fileName, true);
            }

            if (file == null) {
                Logger.e("FileListPersistence no file available");
                return;
            }
            Logger.i("FileListPersistence readList from " + file.getPath());
            String prefString = Utils.loadFileAsString(file);
            // A missing or empty file leaves the list empty.
            if (prefString != null && !"".equals(prefString)) {

                if (encrypted) {
                    prefString = SkyEncypt.decode(prefString);

                    // If decoding fails, loading stops and the list stays empty.
                    if (prefString == null) {
                        Logger.e("SPListPersistence readList after decode str == null");
                        return;
                    }
                    prefString = prefString.trim();
                }
                Logger.i("readList: " + prefString.length() + " chars");

                JsonParser parser = new JsonParser();
                // If the top level is not an array, an exception is thrown; the catch below only
                // logs it.
                JsonArray Jarray = parser.parse(prefString).getAsJsonArray();
                if (gson == null) {
                    gson = new Gson();
                }

                // The list is cleared only when the array has at least one element, so an empty
                // array leaves the current items in place.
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

    public FileListPersistence<T> setGson(Gson gson) {
        this.gson = gson;
        return this;
    }



    @Override
    protected void notifyListeners() {
        Gson gson = new Gson();

        String str = gson.toJson(items);
        if (encrypted) {
            str = SkyEncypt.encode(str);
            // If encoding fails, neither the file nor the listeners are updated, even though the
            // in-memory list has already changed.
            if (str == null) {
                Logger.e("SPListPersistence onChange after encode str == null");
                return;
            }
        }
        Utils.writeStringToFile(str, file);
        super.notifyListeners();
    }
}
