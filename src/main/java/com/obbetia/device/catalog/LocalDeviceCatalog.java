/*
 * Catalog of device types and names read once from the all_device.json asset and parsed with Gson
 * into a list of DeviceType, each holding DeviceDescriptor entries. The first call to either list
 * method triggers the load; addDeviceIntroduce never reads the catalog.
 */
package com.obbetia.device.catalog;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.device.DeviceCatalogInf;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalDeviceCatalog implements DeviceCatalogInf {

    /**
     * Set before loading, so a failed parse leaves deviceTypes null and is not retried; both list
     * methods then return empty lists.
     */
    private boolean loaded = false;

    private static LocalDeviceCatalog instance;

    private Context context;

    private List<DeviceType> deviceTypes;

    private ArrayList<String> typeNames;

    private LocalDeviceCatalog(Context context) {
        this.context = context;
    }

    public static LocalDeviceCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDeviceCatalog(context);
        }
        return instance;
    }

    /**
     * Any exception, such as a missing asset or bad JSON, is printed and swallowed, leaving
     * deviceTypes as it was.
     */
    private void loadDevicesFromAssets() {
        try {
            Gson gson = new Gson();
            InputStream is = context.getAssets().open("all_device.json");
            String content = Utils.inputStream2String(is);
            is.close();
            content = content.trim();
            Logger.i("content:" + content);
            deviceTypes = gson.fromJson(content, new TypeToken<List<DeviceType>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getAllDeviceType() {
        // Type names are built once and the same list object is returned from then on, so an empty
        // result after a failed load is cached too.
        if (typeNames != null) {
            return typeNames;
        }
        typeNames = new ArrayList<String>();
        if (!loaded) {
            loaded = true;
            loadDevicesFromAssets();
        }
        if (deviceTypes == null) {
            return typeNames;
        }
        for (DeviceType type : deviceTypes) {
            typeNames.add(type.getType());
        }
        return typeNames;
    }

    @Override
    public List<String> getAllDeviceNameWithType(String type) {
        List<String> names = new ArrayList<String>();
        if (!loaded) {
            loaded = true;
            loadDevicesFromAssets();
        }
        if (deviceTypes == null) {
            return names;
        }
        // Every entry whose type equals the argument contributes, so types repeated in the JSON
        // merge their names in file order.
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getType().equals(type)) {
                List<DeviceDescriptor> devices = deviceType.getDevices();
                for (DeviceDescriptor d : devices) {
                    names.add(d.getName());
                }
            }
        }
        return names;
    }

    @Override
    public int addDeviceIntroduce(String type, String name) {
        // Returns 1 only for the HEALTH target type with name XIAOMING, and 2 for every other
        // pair.
        if (TARGET_TYPE.HEALTH.getName().equals(type) && name.equals("XIAOMING")
                ) {
            return 1;
        }
        return 2;
    }
}
