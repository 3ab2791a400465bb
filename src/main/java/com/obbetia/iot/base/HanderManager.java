/*
 * Shares one static Handler bound to the main looper, so code on any thread can post work to the
 * main thread.
 */
package com.obbetia.iot.base;

import android.os.Handler;
import android.os.Looper;

public class HanderManager {
	public static Handler sHandler=new Handler(Looper.getMainLooper());
}
