package com.obbetia.utils;

import android.util.Log;

/**
 * SDK log. Type 1 (the default) writes to android.util.Log under the tag "obbetia"; type 0 writes
 * to System.out, for the plain-Java mains of the SDK.
 */
public class Logger {
    private static final String TAG = "obbetia";
    private static int sLogType = 1;

    public static void setLogType(int type) {
        sLogType = type;
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void i(Object msg) {
        print(Log.INFO, TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (sLogType == 0) {
            System.out.println(tag + ": " + msg);
        } else {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
