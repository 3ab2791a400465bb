/*
 * Wraps android.util.Log so that every level passes through one static switch. The xdLog methods
 * supply the fixed "xd" tag, while the log methods take the caller's tag. Turning the switch off
 * silences every method at once.
 */
package com.ixralin.obbetia.nankin.util;

import android.util.Log;

public class XDLog {

	private static final String XD_TAG = "xd";

	/**
	 * Starts true, so logging stays on until setLogFlag(false) is called; each call reads the flag
	 * again rather than caching it.
	 */
	private static boolean isLogFlag = true;

	public static void xdLogE(String content) {
		logE(XD_TAG, content);
	}

	public static void xdLogD(String content) {
		logD(XD_TAG, content);
	}

	public static void xdLogI(String content) {
		logI(XD_TAG, content);
	}

	public static void xdLogV(String content) {
		logV(XD_TAG, content);
	}

	public static void xdLogW(String content) {
		logW(XD_TAG, content);
	}

	public static void xdLogWTF(String content) {
		logWTF(XD_TAG, content);
	}

	public static void logE(String tag,String content){
		if(isLogFlag){
			Log.e(tag, content);
		}
	}
	public static void logD(String tag,String content){
		if(isLogFlag){
			Log.d(tag, content);
		}
	}
	public static void logI(String tag,String content){
		if(isLogFlag){
			Log.i(tag, content);
		}
	}
	public static void logV(String tag,String content){
		if(isLogFlag){
			Log.v(tag, content);
		}
	}
	public static void logW(String tag,String content){
		if(isLogFlag){
			Log.w(tag, content);
		}
	}
	public static void logWTF(String tag,String content){
		if(isLogFlag){
			Log.wtf(tag, content);
		}
	}
	public static boolean isLogFlag() {
		return isLogFlag;
	}

	public static void setLogFlag(boolean isLog) {
		XDLog.isLogFlag = isLog;
	}

}
