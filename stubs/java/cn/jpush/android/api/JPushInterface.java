package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the JPush push service's client API (cn.jpush.android.api.JPushInterface, served
 * by no registry): its intent action and extras, and a registration id of this install, made on
 * first use and kept in the app's preferences. No push server is reached; onResume and onPause
 * only log in debug mode.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String TAG = "JPush";
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_RID = "registration_id";

    private static boolean debug;

    public static void init(Context context) {
        getRegistrationID(context);
        if (debug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String rid = prefs.getString(KEY_RID, null);
        if (rid == null) {
            rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_RID, rid).commit();
        }
        return rid;
    }

    public static void onResume(Activity activity) {
        if (debug) {
            Log.d(TAG, "onResume " + activity.getClass().getName());
        }
    }

    public static void onPause(Activity activity) {
        if (debug) {
            Log.d(TAG, "onPause " + activity.getClass().getName());
        }
    }
}
