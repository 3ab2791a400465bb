/*
 * Static helpers shared by the app: reading and writing strings in a private SharedPreferences
 * file named after the package, returning to a given activity with those above it cleared, and
 * showing one confirm dialog at a time. The dialog field keeps the current dialog between calls
 * and is cleared by that dialog's dismiss listener, which lets the next call show a new one.
 */
package com.ixralin.obbetia.nankin.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixralin.obbetia.nankin.R;

public class GlobalStatic {
	
	/**
	 * Not read or written in this class; callers change it directly.
	 */
	public static int g_iNetworkAnomalyCounter = 0;
	/**
	 * The dialog from showConfirmDialog while it exists, otherwise null.
	 */
	private static Dialog dialog;
	
	/**
	 * Sava Login User info to config
	 */
	public static void savaLoginUserConfig(Context context,String Username, String Pwd) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LoginUserName", Username);
		editor.putString("LoginPassword", Pwd);
	    // commit writes synchronously and returns whether it succeeded; the result is ignored
	    // here.
	    editor.commit();
	}
	
	
	/**
	 * Start the given activity, clearing the activities above it
	 */
	public static void gobackToActivity(Context _context, Class<?> toClass){
		Intent intent = new Intent();
		intent.setClass(_context, toClass);
		// If the target activity is already in the task, the activities above it are finished
		// instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_context.startActivity(intent);
	}
	
	
	/**
	 * Get Login User from config Sava
	 */
	public static String getLoginUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		// Same file and key as savaLoginUserConfig; returns "" when no user has been saved.
		return preferences.getString("LoginUserName", "");
	}
	
	
	public static void showConfirmDialog(Context context,String positiveCaption,String negativeCaption,String message ,DialogInterface.OnClickListener ok,DialogInterface.OnClickListener cancel) {
		String title = context.getString(R.string.prompt);
		// While a dialog is showing, later calls return without showing their message or buttons.
		if(dialog != null && dialog.isShowing()){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(positiveCaption, ok);
		builder.setNegativeButton(negativeCaption, cancel);
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The identity check keeps a dismissed older dialog from clearing the reference to
				// a newer one.
				if (dialog == d) {
					dialog = null;
				}
			}
		});
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Sava a key/value pair to config
	 */
	public static void savaMyKey(Context context,String _key,String _value) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(_key, _value);
	    editor.commit();
	}
	
	/**
	 * Get a value by key from config
	 */
	public static String getMyKey(Context context,String _key){
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		// Returns "" for a missing key, so an absent key and a stored empty string look the same.
		return preferences.getString(_key, "");
	}

}
