/*
 * Static Android helpers for finding a writable directory, reading the MAC address, counting use
 * of one shared Wi-Fi multicast lock, locating config files and checking network state. Network
 * listeners share one static set: the first listener added registers a connectivity receiver, and
 * removing the last one unregisters it. On each connectivity broadcast the receiver reruns
 * checkNetwork, which stores isNetworkOK and sNetworkType. It then releases one multicast count
 * and passes the new state to every listener. getConfigString and getConfigInputSteam build on
 * getConfigFile, which uses findWritablePath and copyAssetFileToFile.
 */
package com.obbetia.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {
	/**
	 * Last type recorded by checkNetwork and handed to listeners; it keeps its old value when no
	 * network is found.
	 */
	private static int sNetworkType;
	/**
	 * Boxed, so it stays null until checkNetwork first runs.
	 */
	private static Boolean isNetworkOK;
	/**
	 * Guarded by synchronizing on the set itself; being a set, adding the same listener twice has
	 * no effect.
	 */
	private static HashSet<NetworkListener> sListeners = new HashSet<>();

	/**
	 * Read and written only under the AndroidUtils.class lock.
	 */
	private static Boolean isRegistered = false;
	/**
	 * Kept so unregistering passes the same receiver object that was registered.
	 */
	private static ConnectionChangeReceiver myReceiver;
	
	/**
	 * Without a context, the final fallback to the app's files directory is skipped and the result
	 * can be null.
	 */
	public static File findWritablePath() {
		return findWritablePath(null);
	}
	/**
	 * Tries in order: the external storage directory, /mnt/sdcard, the first writable subdirectory
	 * of /storage/emulated and then of /mnt/usb, and finally context.getFilesDir(). For example,
	 * with external storage read-only and /storage/emulated/0 writable, it returns
	 * /storage/emulated/0.
	 */
	public static File findWritablePath(Context context) {
		File pathExternal = Environment.getExternalStorageDirectory();
		if (pathExternal != null && pathExternal.canWrite())
			return pathExternal;
		File mnt = new File("/mnt");
		// listFiles gives null for a missing or unreadable directory, so the check below must run
		// before iterating.
		File[] mntFiles = mnt.listFiles();
		if (mnt.exists() && mnt.isDirectory() && mntFiles != null) {
			for (File f : mntFiles) {
				if (f.isDirectory() && f.getName().equals("sdcard") && f.canWrite()) {
					return f;
				}
			}
		}
		// A child directory is returned, not these roots; children are tried in listFiles order,
		// which is unsorted.
		String[] dirs = {"/storage/emulated", "/mnt/usb" };
		for (String dir : dirs) {
			File file = new File(dir);
			File[] files = file.listFiles();
			if (file.exists() && file.isDirectory() && files != null) {
				for (File f : files) {
					if (f.isDirectory() && f.canWrite()) {
						return f;
					}
				}
			}
		}
		if (context != null) {
			return context.getFilesDir();
		}
		return null;
	}

	/**
	 * Reads the eth0 address from sysfs, uppercases it and keeps the first 17 characters, the
	 * length of a colon-separated address such as "AA:BB:CC:DD:EE:FF", which drops the trailing
	 * newline. On IOException it returns null.
	 */
	private static String getETHMacAddress() {
		String mac = null;
		String file = "/sys/class/net/eth0/address";
		try {
			mac = Utils.loadFileAsString(file).toUpperCase().substring(0, 17);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * Tries the Wi-Fi connection info first and reads eth0 only when that gives null, so the
	 * result can still be null.
	 */
	public static String getMacAddress(Context context) {
		// 获取mac地址：
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wifiMgr.getConnectionInfo().getMacAddress();
		if (macAddress == null)
			macAddress = getETHMacAddress();
		Logger.i("mac: " + macAddress);
		return macAddress;
	}
	
	/**
	 * Callers of multicastLock not yet matched by multicastRelease; the platform lock is not
	 * reference counted, so this count decides when it is released.
	 */
	static int multicastLock_count;
	private static WifiManager.MulticastLock multicastLock;

	@TargetApi(Build.VERSION_CODES.DONUT)
	public static boolean multicastLock(Context context) {
		if (!isWiFiAndOK(context)) {
			Logger.e("multicastLock not wifi and ok");
			AndroidUtils.multicastRelease(context);
			return false;
		}
		if (multicastLock == null) {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			multicastLock = manager.createMulticastLock("multicast.test");
			// Unreferenced, a single release frees the lock however many acquires came before.
			multicastLock.setReferenceCounted(false);
			multicastLock_count = 0;
		}
		multicastLock.acquire();
		multicastLock_count++;
		Logger.i("multicastLock count: " + multicastLock_count + " isHeld:" + multicastLock.isHeld());
		return true;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public static void multicastRelease(Context context) {
		if (!isWiFiAndOK(context)) {
			if (multicastLock != null) {
				Logger.e("multicastRelease not wifi and ok,release direct ");
				if (multicastLock.isHeld())
					multicastLock.release();
				multicastLock_count = 0;
				multicastLock = null;
			}
			return;
		}
		// A release before any lock exists only resets the count.
		if (multicastLock == null) {
			multicastLock_count = 0;
			return;
		}
		multicastLock_count--;
		if (multicastLock_count <= 0) {
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
				Logger.i("multicastLock isHeld release");
			}
			// Clamps the count so extra releases cannot push it below zero.
			multicastLock_count = 0;
		}
		Logger.i("multicastRelease count: " + multicastLock_count + " isHeld: " + (multicastLock == null ? "unknown" : multicastLock.isHeld()));
	}

	/**
	 * Returns null when no stream could be opened; otherwise reads the whole stream into a String
	 * and closes it.
	 */
	public static String getConfigString(Context context, String fileName) {
		InputStream is = getConfigInputSteam(context, fileName);
		if (is == null)
			return null;
		String s = Utils.inputStream2String(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Uses the file from getConfigFile (createIfNotExist false), or the asset of the same name
	 * when that is null. It returns null if opening throws IOException.
	 */
	public static InputStream getConfigInputSteam(Context context, String fileName) {
		File file = getConfigFile(context, fileName);
		try {
			if (file == null) {
				return context.getAssets().open(fileName);
			}
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getConfigFile(Context context, String fileName) {
		return getConfigFile(context, fileName, false);
	}

	/**
	 * Prefers a file found by Utils.findFileOnExternalStorage. Otherwise it targets fileName under
	 * findWritablePath and copies the asset there. copyAssetFileToFile leaves an existing file
	 * untouched, so a file already at that path is returned as it is. Returns null when there is
	 * no writable path, when the canonical path fails, or when the copy throws and
	 * createIfNotExist is false.
	 */
	public static File getConfigFile(Context context, String fileName, boolean createIfNotExist) {
		Logger.i("SetupManager getConfigFile");
		File file = Utils.findFileOnExternalStorage(fileName, 4);
		if (file == null) {
			Logger.e("getConfigFile can't find " + fileName + " from external storage");
			File writablePath = findWritablePath(context);
			if (writablePath != null) {
				try {
					file = new File(writablePath.getCanonicalPath() + "/" + fileName);
					try {
						AndroidUtils.copyAssetFileToFile(context, fileName, file);
					}
					catch (IOException e) {
						// A copy failure, such as a missing asset, yields an empty new file only
						// when createIfNotExist is set.
						if (createIfNotExist)
							file.createNewFile();
						else
							return null;
					}
					try {
						// Runs chmod as a separate process; a failure is only logged and the file
						// is still returned.
						Runtime.getRuntime().exec("chmod 777 " + file.getPath());
					} catch (IOException e1) {
						e1.printStackTrace();
						Logger.e(e1.getMessage());
					}
					Logger.i("getConfigFile create new external file " + file.getPath());
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
			else {
				Logger.e("getConfigFile create new external file fail");
			}
			file = null;
		}
		else {
			try {
				Runtime.getRuntime().exec("chmod 777 " + file.getPath());
			} catch (IOException e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
			}
		}
		return file;
	}

	/**
	 * Runs on the thread that delivers the broadcast; listeners are called there, one after
	 * another.
	 */
	private static class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isNetworkOK = checkNetwork(context);
			// On Wi-Fi this drops one multicast count; off Wi-Fi it frees the lock entirely.
			multicastRelease(context);
			ArrayList<NetworkListener> listeners;
			synchronized (sListeners) {
				// The snapshot lets listeners run without the set's lock and lets them add or
				// remove listeners during notification without a ConcurrentModificationException.
				listeners = new ArrayList<>(sListeners);
			}
			for (NetworkListener listener : listeners)
				listener.onNetwork(isNetworkOK, sNetworkType);
		}
	}

	private static void registerReceiver(Context context) {
		synchronized (AndroidUtils.class) {
			if (!isRegistered) {
				final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				myReceiver = new ConnectionChangeReceiver();
				// Registered on the application context, so the registration does not depend on
				// the lifetime of the caller's component.
				context.getApplicationContext().registerReceiver(myReceiver, filter);
				isRegistered = true;
			}
		}
	}

	private static void unregisterReceiver(Context context) {
		synchronized (AndroidUtils.class) {
			if (isRegistered) {
				try {
					context.getApplicationContext().unregisterReceiver(myReceiver);
				} catch (Exception e) {
					Logger.e(e.getMessage());
					e.printStackTrace();
				}
				// Cleared even when unregistering throws, so the next first listener registers
				// again.
				isRegistered = false;
			}
		}
	}

	/**
	 * Takes a raw ConnectivityManager type. The five mobile variants return false, and anything
	 * else returns true, including ConnectivityManager.TYPE_WIFI (1).
	 */
	public static boolean isNonMobile(int type) {
		switch (type) {
			case 0: // TYPE_MOBILE
			case 2: // TYPE_MOBILE_MMS
			case 3: // TYPE_MOBILE_SUPL
			case 4: // TYPE_MOBILE_DUN
			case 5: // TYPE_MOBILE_HIPRI
				return false;
			default:
				return true;
		}
	}

	/**
	 * Registers the receiver only when this call moved the set from empty to one listener. It
	 * returns false for a duplicate, and registration runs outside the set's lock.
	 */
	public static boolean addNetworkListener(Context context, NetworkListener l) {
		boolean added;
		boolean regFirst;
		synchronized (sListeners) {
			added = sListeners.add(l);
			regFirst = added && sListeners.size() == 1;
		}
		if (regFirst)
			registerReceiver(context);
		return added;
	}

	/**
	 * Unregisters the receiver only when this removal empties the set.
	 */
	public static boolean removeNetworkListener(Context context, NetworkListener l) {
		boolean removed;
		boolean unRegLast;
		synchronized (sListeners) {
			removed = sListeners.remove(l);
			unRegLast = removed && sListeners.size() == 0;
		}
		if (unRegLast)
			unregisterReceiver(context);
		return removed;
	}

	/**
	 * Uses the active network when it is available and records its real type. Otherwise it scans
	 * every network for one that is connected and available. Each branch also stores isNetworkOK.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			isNetworkOK = false;
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			sNetworkType = networkInfo.getType();
			isNetworkOK = true;
			Logger.i("NetworkInfo isAvailable true");
			return true;
		}
		NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
		if (networks == null) {
			isNetworkOK = false;
			return false;
		}
		for (NetworkInfo network : networks) {
			if (network.getState() == NetworkInfo.State.CONNECTED && network.isAvailable()) {
				Logger.i("NetworkInfo " + network.getTypeName() + " true");
				isNetworkOK = true;
				// Records TYPE_MOBILE here rather than the found network's own type.
				sNetworkType = ConnectivityManager.TYPE_MOBILE;
				return true;
			}
		}
		isNetworkOK = false;
		return false;
	}

	/**
	 * Looks only at the active network and does not touch the static state; false when there is
	 * none.
	 */
	public static boolean isNonMobileAndOK(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				int networkType = networkInfo.getType();
				return isNonMobile(networkType);
			}
		}
		return false;
	}

	public static boolean isWiFiAndOK(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares serviceName, a fully qualified class name, with the classes of at most 40 running
	 * services, so services beyond those 40 are not seen.
	 */
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0)
			return false;
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * Null only for a null context; an empty string when there is no connection info. Quotes are
	 * stripped, so "\"home\"" becomes home.
	 */
	public static String getCurrentSSID(Context context) {
		if (context == null)
			return null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = "";
		if (wifiInfo != null)
			ssid = wifiInfo.getSSID().replace("\"", "");
		Logger.i("getCurrentSSID:" + ssid);
		return ssid;
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();

		// The language code is checked by suffix: "zh" gives true, "en" gives false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Returns false without copying when the target is already a regular file, and true after a
	 * copy. Opening the asset or writing the file can throw IOException.
	 */
	public static boolean copyAssetFileToFile(Context context, String assetFile, File file) throws IOException {
		if (file.exists() && file.isFile()) {
			Logger.w("copyAssetFileToFiles " + assetFile + " exist");
			return false;
		}
		InputStream is = context.getAssets().open(assetFile);
		byte[] buffer;
		int off;
		try {
			// The buffer is sized from available(), and only the off bytes that readFully reports
			// are written out.
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			buffer = new byte[size];
			off = Utils.readFully(is, buffer);
		} finally {
			is.close();
		}

		// Write the copy to the target file.
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(buffer, 0, off);
		} finally {
			fos.close();
		}
		return true;
	}


}
