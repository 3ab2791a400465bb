/*
 * Keeps a single value as JSON under one key in a private SharedPreferences file named after its
 * class, optionally passed through SkyEncypt. The constructor loads the value, and every setValue
 * writes it straight back; no listeners are involved.
 */
package com.obbetia.iot.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;

public class SharedPrefsObjectPersistence<T> {

    public static final String DATA_KEY = "getData";
    protected Context context;
    protected Class<T> itemClass;
    private String storeName;
    private SharedPreferences prefs;
    private T value;
    private boolean encrypted = false;
    private Gson gson;

    public T getValue() {
        return value;
    }

    /**
     * Only the object passed here is saved. Changes made to it afterwards are not stored until
     * setValue is called again.
     */
    public void setValue(T value) {
        this.value = value;
        save();
    }

    public SharedPrefsObjectPersistence(Context context, Class<T> itemClass) {
        this.context = context;
        this.itemClass = itemClass;
        this.storeName = "SPPersistance_" + itemClass.getSimpleName();
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        load();

    }




    protected void load() {

        try {
            String prefString = prefs.getString(DATA_KEY, null);
            // When nothing is stored, value stays null.
            if (prefString != null) {
                if (encrypted) {
                    prefString = SkyEncypt.decode(prefString);

                    if (prefString == null) {
                        Logger.e("SPPersistance_ readData after decode str == null");
                        return;
                    }
                    prefString = prefString.trim();
                }
                Logger.i("readData: length " + prefString.length());
                if (gson == null) {
                    gson = new Gson();
                }
                // A parse error is caught below, and value stays null.
                value = gson.fromJson(prefString, itemClass);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    protected void save() {

        Gson gson = new Gson();
        String str = null;
        // A null value is written as a null string, which the next load treats as nothing stored,
        // giving null again.
        if (value != null) {
            str = gson.toJson(value);
            if (encrypted) {
                str = SkyEncypt.encode(str);
                if (str == null) {
                    Logger.e("SPListPersistence onChange after encode str == null");
                    return;
                }
            }
        }

        // commit writes synchronously, so the value is stored before setValue returns.
        prefs.edit().putString(DATA_KEY, str).commit();


    }


}
