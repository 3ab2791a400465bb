/*
 * Keeps one random identifier per app install in private SharedPreferences, and caches it and its
 * package-suffixed form in static fields, so later calls skip storage.
 */
package com.obbetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UID {
	/**
	 * commit writes synchronously, so a new ID is stored before it is returned; after the first
	 * call the context argument is no longer read.
	 */
	public synchronized static String getUUID(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}
	/**
	 * For UUID u and package p the result is "u-p"; both methods lock the UID class, so the nested
	 * call is reentrant.
	 */
	public synchronized static String getUID(Context context) {
		if (uid == null) {
			uid = UID.getUUID(context);
			uid = uid + "-" + context.getPackageName();
		}
		return uid;
	}

	private static String uniqueID = null;
	private static String uid = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
};
