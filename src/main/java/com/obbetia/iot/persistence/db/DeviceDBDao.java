/*
 * Keeps a SQLite table of devices in step with an in-memory list (items), through one lazily
 * created shared instance. The constructor calls ensureLoaded, and load fills the list from the
 * table; it then subscribes to UpdatorManager so that device events rename rows, and transmit
 * events and online discoveries merge into devices already stored. Writes change the list first
 * and the database second, matching devices by UID in both. The list is guarded by synchronizing
 * on dbHelper, while database calls run outside that lock.
 */
package com.obbetia.iot.persistence.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.core.AuthFlag;
import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.DeviceUpdator;
import com.obbetia.core.SKY_PROT_ATTR;
import com.obbetia.core.TransmitInfoInf;
import com.obbetia.iot.base.TransmitInfoSerialize;
import com.obbetia.iot.persistence.AbstractListPersistence;
import com.obbetia.iot.updator.DeviceEventListener;
import com.obbetia.iot.updator.NewDeviceDiscoverListener;
import com.obbetia.iot.updator.TransmitListener;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceListener;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public class DeviceDBDao extends AbstractListPersistence<DeviceInf> {


    public static final String TABLE_NAME = "deviceList";
    /**
     * _devId is the only key and _devUID has no unique constraint, so one row per UID is kept only
     * by insertRow's delete-then-insert and by the rebuild in readDeviceList. The _time column
     * added by DeviceDBOpenHelper.onUpgrade is not in this statement, so any table recreated from
     * it lacks that column.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS deviceList" + "(_devId INTEGER primary key autoincrement, _devUID TEXT, _devType TEXT, _devModel TEXT, _devName TEXT, _statusEnable INTEGER, _transmitInfo TEXT)";
    public static final String COLUMN_UID = "_devUID";
    public static final String COLUMN_TYPE = "_devType";
    public static final String COLUMN_MODEL = "_devModel";
    public static final String COLUMN_NAME = "_devName";
    public static final String COLUMN_ENABLE = "_statusEnable";
    public static final String COLUMN_TRANSMIT_INFO = "_transmitInfo";

    /**
     * Besides opening the database, this object is the lock for every access to items in this
     * class.
     */
    private DeviceDBOpenHelper dbHelper;

    private static DeviceDBDao instance;
    
    /**
     * dbHelper must be assigned before ensureLoaded, because load reads the table through it.
     */
    private DeviceDBDao(Context context) {
    	persistenceMode = PersistenceMode.Local;
    	syncEnabled = false;

    	dbHelper = new DeviceDBOpenHelper(context);

        ensureLoaded();
        
        // Listeners are notified after every device event, even when updateName2 returns false and
        // writes nothing.
        UpdatorManager.addDeviceEventListener(new DeviceEventListener() {
			
			@Override
			public void onDeviceEvent(DeviceInf device) {
				Logger.i("DeviceDBDao NameChangeListener");
		        updateName2(device);
		        
				notifyListeners();
			}
		});
        
        UpdatorManager.addTransmitListener(new TransmitListener() {
			
			@Override
			public void onTransmit(DeviceTransmit device) {
				Logger.i("DeviceDBDao updateTransmitInfo");
				applyUpdate(device);
			}
		});
        
        // Only devices whose source is Online are merged. applyUpdate returns false for a UID not
        // already in the list, so discovery never inserts a new row.
        UpdatorManager.addNewDeviceListener(new NewDeviceDiscoverListener() {
			
			@Override
			public void onNewDeviceDiscover(DeviceInf device) {
				if (device.getFrom() != DataFrom.Online){
					return;
				}
				applyUpdate(device);
			}
		});
	}

    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized DeviceDBDao getInstance(Context context) {
    	if (instance == null){
    		instance = new DeviceDBDao(context);
    	}
    	
		return instance;
	}


	/**
	 * The transmit info is serialized first; if that throws, the column is stored as null and the
	 * row is still written. Any existing row with the same UID is deleted before the insert. The
	 * method returns true only when the insert yields a positive row id.
	 */
	private boolean insertRow(String devUID, String devType, String devModel, String devName, int enable, TransmitInfoInf transmitInfo) {
		SQLiteDatabase db;

		try{
			db = dbHelper.getWritableDatabase();
	    } catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			return false;
		}

		String infoStr = null;
		try {
			infoStr = TransmitInfoSerialize.serialize(transmitInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}


		Logger.i("[DeviceDB] insertToDevice " + devUID + " " + devName + " " + infoStr) ;
		ContentValues values = new ContentValues();
		values.put(DeviceDBDao.COLUMN_UID, devUID);
		values.put(DeviceDBDao.COLUMN_TYPE, devType);
		values.put(DeviceDBDao.COLUMN_MODEL, devModel);
		values.put(DeviceDBDao.COLUMN_NAME, devName);
		values.put(DeviceDBDao.COLUMN_ENABLE, enable);
		values.put(DeviceDBDao.COLUMN_TRANSMIT_INFO, infoStr);

		// Stays -1 when the query, delete or insert throws, and SQLiteDatabase.insert also returns
		// -1 on failure; either case gives false.
		long ret=-1;
		try {
			String[] projection = {
					COLUMN_UID
			};

			String selection = COLUMN_UID + "=?" ;
			String[] selectionArgs = {devUID};

			// replace any existing row with the same UID
			Cursor c = db.query(DeviceDBDao.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
			// The delete runs only when at least one row already has this UID, which leaves at
			// most one row per UID after the insert.
			int count = c.getCount();
			c.close();
			if (count > 0){
				selection = COLUMN_UID + "=? ";
				db.delete(DeviceDBDao.TABLE_NAME, selection, selectionArgs);
			}


			ret = db.insert(DeviceDBDao.TABLE_NAME, null, values);
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		if(ret <= 0){
			return false;
		}
		else return true;
	}

    /**
     * Rejects null objects, objects with a null UID, and any object whose UID or equality already
     * matches a stored device. The stored copy is rebuilt with source DB, and that copy, not the
     * argument, goes into the list. The list entry and the listener notification happen before the
     * row write, so the entry stays even if insertRow returns false.
     */
    public boolean insertDevice(DeviceInf object) {
		if (object == null || object.getDeviceUID() == null){
			return false;
		}

		if (findDevice(object) != null){
			Logger.e("device already add, " +  object.getDeviceName() + " " + object.getDeviceUID());
			return false;
		}

		DeviceBuilder builder = new DeviceBuilder(object);
		builder.from(DataFrom.DB);
		object = builder.build();

		synchronized (dbHelper) {
			items.add(object);
		}

		UpdatorManager.refreshDeviceFromDb(object);
		notifyListeners();

		TransmitInfoInf info = null;
		// Only DeviceTransmit implementations carry transmit data; every other device gets a null
		// transmit column.
		if (DeviceTransmit.class.isAssignableFrom(object.getClass())){
			info = ((DeviceTransmit) object).getTransmitData();
		}


		return insertRow(object.getDeviceUID(),object.getDeviceType(), object.getDeviceModel(),object.getDeviceName(), object.isEnable() ? 1 : 0,  info);

	}

    /**
     * The table is created if absent, then each row is read into a base device with source DB.
     * When two rows share a UID, the first one read is kept and the later ones only set findDup.
     * Returns false, without notifying listeners, on any exception, including one from
     * serialization during the rebuild.
     */
    private boolean readDeviceList() {

    	Logger.i("readDevieList");
    	DeviceInf object = null;
    	Cursor c = null;

    	try{
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
    		String sql = CREATE_TABLE_SQL;
    		db.execSQL(sql);

	    	boolean findDup = false;

	    	c = db.query(DeviceDBDao.TABLE_NAME, new String[]{COLUMN_UID, COLUMN_TYPE, COLUMN_MODEL, COLUMN_NAME, COLUMN_ENABLE, COLUMN_TRANSMIT_INFO}, null, null, null, null, null);
	    	while (c.moveToNext()){

	    		String devUID = c.getString(0);
	    		String devType = c.getString(1);
	    		String devModel = c.getString(2);
	    		String devName = c.getString(3);
	    		int enable = c.getInt(4);
	    		String info = c.getString(5);

	    		Logger.i("[DeviceDB] getDeviceList " + devName + " " + devUID);
				Logger.i("[DeviceDB] transinfo " + info);


				TransmitInfoInf trans = null;
	    		try {
					trans = TransmitInfoSerialize.unserialize(info);
				}catch (Exception e ){
	    			e.printStackTrace();
				}

	    		// A transmit string that fails to parse leaves trans null, and the device is still
	    		// built and listed.
	    		object = DeviceBaseBuilder.newBaseBuilder().uid(devUID).type(devType).name(devName).model(devModel).enable(enable != 0).transmitInfo(trans).from(DataFrom.DB).build();

	    		if (findDevice(object) != null){
					findDup = true;
				}
				else
	    		synchronized (dbHelper) {
	    			items.add(object);
				}
	    	}

	    	// duplicates found: rebuild the table from the de-duplicated list
	    	if (findDup){
	    		Logger.e("readDevieList find dup device recreate !!!");
	    		String recreate = "DROP TABLE " + TABLE_NAME;
	    		db.execSQL(recreate);

	    		db.execSQL(CREATE_TABLE_SQL);
				ArrayList<DeviceInf> arrayList;
				synchronized (dbHelper) {
					arrayList = new ArrayList<DeviceInf>(items);
				}
	    		for (DeviceInf d : arrayList){
					ContentValues values = new ContentValues();
					values.put(DeviceDBDao.COLUMN_UID, d.getDeviceUID());
					values.put(DeviceDBDao.COLUMN_TYPE, d.getDeviceType());
					values.put(DeviceDBDao.COLUMN_MODEL, d.getDeviceModel());
					values.put(DeviceDBDao.COLUMN_NAME, d.getDeviceName());
					values.put(DeviceDBDao.COLUMN_ENABLE, d.isEnable() ? 1 : 0);
					// Unlike insertRow, serialization here is not wrapped in its own try, so a
					// failure ends the rebuild midway and the method returns false.
					values.put(DeviceDBDao.COLUMN_TRANSMIT_INFO, TransmitInfoSerialize.serialize(DeviceTransmit.class.isAssignableFrom(d.getClass())?(((DeviceTransmit) d).getTransmitData()):null));


					db.insert(DeviceDBDao.TABLE_NAME, null, values);
				}
			}

			c.close();
        } catch (Exception e) {
    		if (c != null) c.close();
    		e.printStackTrace();
    		return false;
    	}

		notifyListeners();

		return true;
	}



    /**
     * Rewrites every column except the UID on the rows matching devUID. An exception from
     * serialize or update propagates to the caller. Returns true when at least one row changed.
     */
    private boolean updateRow(String devUID, String devType, String devModel, String devName, int enable, TransmitInfoInf transmitInfo) {
        SQLiteDatabase db;
        try{
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Logger.i("[DeviceDB] updateDevice " + devUID + " " + devName) ;
		ContentValues values = new ContentValues();
		values.put(DeviceDBDao.COLUMN_TYPE, devType);
		values.put(DeviceDBDao.COLUMN_MODEL, devModel);
		values.put(DeviceDBDao.COLUMN_NAME, devName);
		values.put(DeviceDBDao.COLUMN_ENABLE, enable);
		values.put(DeviceDBDao.COLUMN_TRANSMIT_INFO, TransmitInfoSerialize.serialize(transmitInfo));

		String selection = DeviceDBDao.COLUMN_UID + "=?";
		String[] selectionArgs = { devUID };
		int row = db.update(DeviceDBDao.TABLE_NAME, values, selection, selectionArgs);

		return row > 0;
    }


	/**
	 * Returns the stored instance, not the argument, matched by equals or by equal UID; the first
	 * match in list order wins. The scan holds the dbHelper lock.
	 */
	private DeviceInf findDevice(DeviceInf object) {
		if (object == null){
			return null;
		}

		synchronized (dbHelper) {
			for (DeviceInf d : items) {
				if (d.equals(object) || d.getDeviceUID().equals(object.getDeviceUID())) {
					return d;
				}
			}
		}
		return null;
	}

    /**
     * Returns false when the argument is itself the stored instance, when no stored device
     * matches, or when getUpdateSet reports no attributes. Otherwise it recomputes the enable flag
     * for DeviceTransmitSky devices, notifies listeners, dispatches transmit data, and writes the
     * row from the stored instance rather than from the argument.
     */
    public boolean applyUpdate(DeviceInf object) {

    	DeviceInf device = findDevice(object);
    	if (device == object){
    		return false;
		}


    	if (device == null) {
    		return false;
    	}

    	HashSet<SKY_PROT_ATTR> updateSet = device.getUpdateSet(object);

		if (updateSet == null || updateSet.size() == 0){
    		return false;
		}

    	// show starts true, so listeners are notified on every update that passes the checks
    	// above; show2 only controls the log line.
    	boolean show = true;

    	if (DeviceTransmitSky.class.isAssignableFrom(device.getClass())){
			boolean enable;
			DeviceTransmitSky ds = (DeviceTransmitSky) device;
    		// Example: a store source of 2 gives enable true; a store source of 1, or none, gives
    		// enable true only when the auth flag is not bound.
    		if (ds.getStoreFrom() != null && ds.getStoreFrom().intValue() != 1){
				enable = true;
			}
    		else {
				enable = !AuthFlag.as(ds.getAuthFlag()).isBind();
			}
			boolean show2 = ds.updateIsEnable(enable);
    		if (show2){
    			Logger.e(device.getDeviceName() + " updateIsEnable " + enable);
			}
    		show = show | show2;
		}

		if (show){
			notifyListeners();
		}

		TransmitInfoInf info = null;
		if (DeviceTransmit.class.isAssignableFrom(device.getClass())) {
			info = ((DeviceTransmit) device).getTransmitData();
		}
    	// Dispatch happens before the row write, so a failed write does not stop the transmit from
    	// reaching UpdatorManager's listeners.
    	if (DeviceTransmit.class.isAssignableFrom(device.getClass())) {
			UpdatorManager.dispatchTransmit((DeviceTransmit) device);
		}
		return updateRow(device.getDeviceUID(),device.getDeviceType(), device.getDeviceModel(),device.getDeviceName(), device.isEnable() ? 1 : 0,  info);
	}

	/**
	 * Writes only the name column. Skipped when another instance carries the stored name; the
	 * stored instance itself arrives already renamed, and its name is written.
	 */
	public boolean updateName2(DeviceInf object) {
		DeviceInf device = findDevice(object);
		if (device == null) {
			return false;
		}

		if (object != device) {
			if (Utils.equals(device.getDeviceName(), object.getDeviceName())) {
				return false;
			}
			((DeviceUpdator) device).updateName(object.getDeviceName());
		}

		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		ContentValues values = new ContentValues();
		Logger.i("[DeviceDB] updateDeviceName " + object.getDeviceName()) ;

		// The name is taken from the argument; after the rename above it equals the stored
		// device's name.
		values.put(DeviceDBDao.COLUMN_NAME, object.getDeviceName());
		String selection = DeviceDBDao.COLUMN_UID + "=?";
		String[] selectionArgs = { object.getDeviceUID() };
		int row = db.update(DeviceDBDao.TABLE_NAME, values, selection, selectionArgs);

		return row > 0;
	}

    /**
     * The device is removed from the list, and listeners notified, only once the writable database
     * has opened; the row delete follows. Returns true when at least one row was deleted.
     */
    public boolean removeDevice(DeviceInf object) {
    	DeviceInf device = findDevice(object);
    	if (device == null) {
    		return false;
    	}
		// This runs before the removal, while the device is still in the list.
		UpdatorManager.notifyDeviceChanged(device);
		String devUID = device.getDeviceUID();
		Logger.i("[DeviceDB] deleteDevice " + devUID + " " + object.getDeviceName());

		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
			synchronized (dbHelper) {
				items.remove(device);
			}
			notifyListeners();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String selection = DeviceDBDao.COLUMN_UID + "=? ";
		String[] selectionArgs = {devUID};
		int count = db.delete(DeviceDBDao.TABLE_NAME, selection,selectionArgs);
		return count > 0;
	}

	@Override
	protected void onItemAdded(DeviceInf object) {
		notifyAdd(object);
	}

	@Override
	protected boolean updateRemote(DeviceInf object) {
    	return updateDevice(object);
	}

	@Override
	protected void load() {
    	readDeviceList();
	}

	protected void notifyAdd(DeviceInf object) {
		boolean ret = insertDevice(object);
		for (PersistenceListener<DeviceInf> l: listeners){
			// Listeners receive status 0 on success and 10 on failure.
			l.onOperate(this, POperateType.Add, object, ret, ret?0:10);
		}
	}

	/**
	 * updateRemote reaches applyUpdate through this method, so in this mode remote updates only
	 * change the local list and table.
	 */
	protected boolean updateDevice(DeviceInf object) {
    	return applyUpdate(object);
	}

	@Override
	protected void onItemDeleted(Object data) {
		// Data that is not a DeviceInf is logged and dropped, and no listener is called.
		if (!DeviceInf.class.isAssignableFrom(data.getClass())){
			Logger.e("PersistenceOnline onDelete not support " + data.getClass().getSimpleName());
			return;
		}
		DeviceInf deviceInf = (DeviceInf) data;
		boolean ret = removeDevice(deviceInf);
		for (PersistenceListener<DeviceInf> l: listeners){
			l.onOperate(this, POperateType.Delete, deviceInf, ret, ret?0:10);
		}
	}

	@Override
	protected void onDeleteAll() {
		// If the database cannot be opened, the list is left untouched and no listener is called.
		// Otherwise the table is dropped and recreated empty, the list is cleared, and DeleteAll
		// is always reported as successful with status 0.
		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String recreate = "DROP TABLE " + TABLE_NAME;
		db.execSQL(recreate);

		db.execSQL(CREATE_TABLE_SQL);
		synchronized (dbHelper) {
			items.clear();
		}
		for (PersistenceListener<DeviceInf> l: listeners){
			l.onOperate(this, POperateType.DeleteAll, null, true, 0);
		}
		notifyListeners();
	}
}
