/*
 * Keeps a single in-memory list of SetupItem settings, loaded once from setup.json, and answers
 * typed lookups and updates by key. The singleton's constructor reads the file that
 * AndroidUtils.getConfigFile returns or, when that is null, the copy bundled in assets. Every
 * setter that adds an item or changes a value rewrites the whole list as JSON. Writes reach disk
 * only when a config file was found at load time, so settings loaded from assets change only in
 * memory. Reads and changes of the list's membership happen inside synchronized blocks on the list
 * itself.
 */
package com.obbetia.iot.setup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SetupManager implements SetupManagerInterface
{
    public static final String CONFIG_FILE_NAME = "setup.json";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SetupManager instance;

    private Context context;

    private File configFile;//注意 没有配置文件时为null

    /**
     * Created once and never reassigned, so it can serve as the lock object; loadConfig replaces
     * its contents, not the reference.
     */
    private List<SetupItem> items = new ArrayList<>();

    /**
     * Loads the settings immediately, so the list is filled before getInstance returns the new
     * instance.
     */
    private SetupManager(Context context)
    {
        this.context = context;
        loadConfig();
    }

    private void loadConfig()
    {
        File tmpFile = AndroidUtils.getConfigFile(context, CONFIG_FILE_NAME);
        InputStream inputStream = null;

        // 先从配置文件加载 如果没有配置文件 则从assets中加载
        if (tmpFile == null) {
            // A null configFile here makes saveConfig refuse every later write.
            configFile = null;
            try {
                // On IOException inputStream stays null, and the check below ends loading.
                inputStream = context.getAssets().open(CONFIG_FILE_NAME);
            } catch(IOException e) {
                e.printStackTrace();
            }
        } else {
            configFile = tmpFile;
            try {
                inputStream = new FileInputStream(configFile);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // When neither source could be opened the list stays empty and every lookup returns null.
        if(inputStream == null)
        {
            Logger.w("SetupManager loadConfig is == null");
            return;
        }

        String jsonString = Utils.inputStream2String(inputStream);
        // The stream is closed only after it has been read to the end; a failure to close is
        // logged and ignored.
        try {
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if(jsonString == null || jsonString.equals(""))
        {
            Logger.w("SetupManager loadConfig data == null");
            return;
        }

        Gson gson = new Gson();

        try {
            // TypeToken captures the generic List<SetupItem> type so Gson knows the element class,
            // which a plain List class would not carry.
            Type type = new TypeToken<List<SetupItem>>() {}.getType();
            // Parsing finishes before the list is cleared, so malformed JSON throws into the catch
            // below and leaves the current items as they were.
            List<SetupItem> list = gson.fromJson(jsonString, type);

            // The contents are swapped under the list's lock, so findItem never scans a
            // half-filled list.
            synchronized(items) {
                items.clear();
                items.addAll(list);
            }

            Logger.i("SetupManager loadConfig " + (configFile == null ? CONFIG_FILE_NAME : configFile.getPath()) + " size: " + items.size());
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Being synchronized stops two threads from building two instances. Only the Context passed on
     * the first call is kept; later callers' contexts are ignored.
     */
    public static synchronized SetupManager getInstance(Context context)
    {
        if(instance == null)
            instance = new SetupManager(context);

        return instance;
    }

    /**
     * Scans the list in order and returns the first item whose key matches, so a later duplicate
     * key in the JSON is never seen. Returns null for a null or absent key, logging an error in
     * both cases.
     */
    private SetupItem findItem(String key)
    {
        if(key == null)
        {
            Logger.e("SetupManager getStrValue key == null");
            return null;
        }

        synchronized(items)
        {
            for (SetupItem item : items)
            {
                if(Utils.equals(item.getKey(), key))
                    return item;
            }
        }

        Logger.e("SetupManager getConfigItem not found " + key);

        return null;
    }

    /**
     * Returns null both for an absent key and for a key whose value is held in another slot; for
     * example, a key stored with only a string gives null from getIntValue.
     */
    @Override
    public String getStrValue(String key)
    {
        SetupItem item = findItem(key);
        if(item == null)
            return null;
        else
            return item.getStrValue();
    }

    @Override
    public Integer getIntValue(String key)
    {
        SetupItem item = findItem(key);
        if(item == null)
            return null;
        else
            return item.getIntValue();
    }

    @Override
    public Boolean getBoolValue(String key)
    {
        SetupItem item = findItem(key);
        if(item == null)
            return null;
        else
            return item.getBoolValue();
    }

    /**
     * Serializes and writes the file under the lock, so files are written in snapshot order.
     */
    private void saveConfig()
    {
        // Without a file from load time nothing is written, and changes last only as long as this
        // instance.
        if(configFile == null)
        {
            Logger.e("SetupManager save mFile == null");
            return;
        }

        Gson gson = new Gson();

        String jsonString;

        synchronized(items)
        {
            jsonString = gson.toJson(items);

            Utils.writeStringToFile(jsonString, configFile);
        }
    }

    @Override
    public void setStrValue(String key, String value)
    {
        // An absent key is appended as a new item and always saved. An existing key is saved only
        // when the item reports a change, so writing the same value twice touches the disk once.
        SetupItem item = findItem(key);
        if(item == null)
        {
            synchronized(items) {
                items.add(new SetupItem(key, value));
            }

            saveConfig();
        }
        else
        {
            if(item.setStrValue(value))
                saveConfig();
        }
    }

    @Override
    public void setIntValue(String key, int value)
    {
        // Same flow as setStrValue; the int value is boxed to Integer when stored.
        SetupItem item = findItem(key);
        if(item == null)
        {
            synchronized(items) {
                items.add(new SetupItem(key, value));
            }

            saveConfig();
        }
        else
        {
            if(item.setIntValue(value))
                saveConfig();
        }
    }

    @Override
    public void setBoolValue(String key, boolean value)
    {
        // Same flow as setStrValue, storing the value in the boolean slot.
        SetupItem item = findItem(key);
        if(item == null)
        {
            synchronized(items) {
                items.add(new SetupItem(key, value));
            }

            saveConfig();
        }
        else
        {
            if(item.setBoolValue(value))
                saveConfig();
        }
    }
}
