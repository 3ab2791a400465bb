/*
 * Opens devices.db at schema version 2 and creates the device table from
 * DeviceDBDao.CREATE_TABLE_SQL. On construction it also deletes any database file named device,
 * ignoring failures. Upgrades from version 1 add a column, and downgrades to version 1 drop and
 * recreate the table.
 */
package com.obbetia.iot.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DeviceDBOpenHelper extends SQLiteOpenHelper{
	
	private final static String DB_NAME = "devices.db";
	/**
	 * SQLiteOpenHelper compares this to the version stored in the file and calls onUpgrade or
	 * onDowngrade when they differ.
	 */
	private final static int DB_VERSION = 2;
	
	public DeviceDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		try{
			// File.delete returns false instead of throwing when the file is absent, so the catch
			// only covers other errors.
			File f = context.getDatabasePath("device");
			f.delete();
		}
		catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file has no schema yet.
		String sql = DeviceDBDao.CREATE_TABLE_SQL;
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A 1-to-2 upgrade adds _time, and an error such as a missing table is swallowed.
		if (oldVersion == 1) {
			if (newVersion == 2){

				try{
					String sql = "ALTER TABLE " + DeviceDBDao.TABLE_NAME + " ADD COLUMN _time default 0";
					db.execSQL(sql);
				}
				catch (Exception e){

				}
				
			}else {
				db.execSQL("DROP TABLE IF EXISTS " + DeviceDBDao.TABLE_NAME);
				onCreate(db);	
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Downgrades to any version other than 1 leave the table unchanged.
		if (newVersion == 1){
			db.execSQL("DROP TABLE IF EXISTS " + DeviceDBDao.TABLE_NAME);
			onCreate(db);	
		}
	}

}
