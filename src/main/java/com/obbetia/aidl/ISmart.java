/*
 * Defines the device service's remote calls and carries them across processes. Stub is the service
 * side: asInterface gives a same-process caller the Stub itself and any other caller a Proxy.
 * onTransact reads each call's arguments from a Parcel, invokes the method and writes an exception
 * header followed by the result. Proxy writes the interface token, then the arguments in parameter
 * order, sends the numbered transaction and blocks for the reply. Both sides must agree on the
 * DESCRIPTOR token, the transaction numbers, and the order of every read and write.
 */
package com.obbetia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 智能设备服务接口: the calls that service/SmartService answers through its binder (SmartBinder),
 * kept by hand like ISmartCallback. Devices travel as Device parcels, a null one as a leading 0.
 */
public interface ISmart extends IInterface {
	/**
	 * 注册回调
	 */
	void registerCallback(ISmartCallback cb) throws RemoteException;

	/**
	 * 注销回调
	 */
	void unregisterCallback(ISmartCallback cb) throws RemoteException;

	/**
	 * 所有设备类型
	 */
	List<String> getAllDeviceType() throws RemoteException;

	/**
	 * 某类型下的所有设备名称
	 */
	List<String> getAllDeviceNameWithType(String type) throws RemoteException;

	/**
	 * 添加设备
	 */
	boolean addDevice(String deviceUID, String deviceType, String deviceName) throws RemoteException;

	/**
	 * Takes a whole Device, flattened by its writeToParcel, rather than the separate strings
	 * addDevice takes.
	 */
	boolean addDeviceToList(Device device) throws RemoteException;

	/**
	 * 删除设备
	 */
	boolean deleteDevice(Device device) throws RemoteException;

	/**
	 * 已添加的设备列表
	 */
	List<Device> getDevicesList() throws RemoteException;

	/**
	 * Unlike the list calls, this single Device result is preceded by a presence flag in the
	 * reply.
	 */
	Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException;

	/**
	 * The int result is passed back unchanged; what its values mean is left to the implementation.
	 */
	int addDeviceIntroduce(String deviceType, String appKey) throws RemoteException;

	/**
	 * 开始配置设备上网
	 */
	void startConfig(String ssid, String password, String deviceType, String deviceBrand) throws RemoteException;

	/**
	 * Carries no arguments and no result, yet the caller still waits for the service's reply.
	 */
	void stopConfig() throws RemoteException;

	/**
	 * 设备是否在线
	 */
	boolean isDeviceOnline(String deviceUID) throws RemoteException;

	/**
	 * 搜索到的设备列表
	 */
	List<Device> getSearchDeviceList() throws RemoteException;

	/**
	 * 搜索局域网设备
	 */
	void search() throws RemoteException;

	/**
	 * Across processes the Device is rebuilt by Device.CREATOR, so the service receives a new
	 * object, not the caller's instance.
	 */
	void connectDevice(Device device) throws RemoteException;

	/**
	 * Sent the same way as connectDevice: a presence flag, then the Device.
	 */
	void disConnectDevice(Device device) throws RemoteException;

	/**
	 * 向设备发送数据
	 */
	void sendData(Device device, byte[] data) throws RemoteException;

	/**
	 * The flag crosses as an int, 1 for true and 0 for false.
	 */
	void setMqttDisable(boolean isDisable) throws RemoteException;

	/**
	 * The answer returns as an int and is turned back into a boolean on the caller's side.
	 */
	boolean isMqttDisable() throws RemoteException;

	/**
	 * Has no arguments and no result; only a possible exception comes back.
	 */
	void refreshDeviceList() throws RemoteException;

	/**
	 * The broker address is passed as a single string and is read back unchanged on the service
	 * side.
	 */
	void setMqttBroker(String ipPort) throws RemoteException;

	/**
	 * Unlike getDeviceWithDeviceUID, this lookup by deviceUID answers with a boolean that crosses
	 * as 1 or 0.
	 */
	boolean isDeviceConnected(String deviceUID) throws RemoteException;

	/**
	 * As with the other device lists, a null list from the service reaches the caller as null.
	 */
	List<Device> getUserDevicesList() throws RemoteException;

	/**
	 * deviceUID and newName cross in that order, and the boolean result returns as an int.
	 */
	boolean updateDeviceName(String deviceUID, String newName) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			com.obbetia.aidl.ISmart {
		/**
		 * Written first into each Proxy request and checked by enforceInterface in every method
		 * case of onTransact; a request carrying another token is rejected before any argument is
		 * read.
		 */
		private static final String DESCRIPTOR = "com.obbetia.aidl.ISmart";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
			// same process, which asInterface relies on.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISmart interface, generating a proxy if
		 * needed.
		 */
		public static com.obbetia.aidl.ISmart asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				// A null binder gives a null interface rather than a Proxy.
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// In the service's own process the Stub is returned directly, so calls are plain
			// method calls and objects pass by reference with no parcels.
			if (((iin != null) && (iin instanceof com.obbetia.aidl.ISmart))) {
				return ((com.obbetia.aidl.ISmart) iin);
			}
			// Otherwise each call goes through a Proxy that parcels it over the binder.
			return new com.obbetia.aidl.ISmart.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			// The Stub is itself the binder, so asBinder returns this object.
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Arguments are read in the order the Proxy wrote them; the result follows writeNoException.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the standard descriptor query without enforceInterface, since that
				// request carries no token.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				ISmartCallback _arg0;
				// The callback arrives as a binder; asInterface turns it into the caller's own
				// object when in process, or into a proxy that calls back into the caller's
				// process.
				_arg0 = com.obbetia.aidl.ISmartCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				ISmartCallback _arg0;
				_arg0 = com.obbetia.aidl.ISmartCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAllDeviceType: {
				data.enforceInterface(DESCRIPTOR);
				// No arguments follow the token, so the method is called right after the check.
				List<String> _result = this.getAllDeviceType();
				reply.writeNoException();
				// A null list is written as a -1 length and read back as null by
				// createStringArrayList.
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getAllDeviceNameWithType: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				List<String> _result = this.getAllDeviceNameWithType(_arg0);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_addDevice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				boolean _result = this.addDevice(_arg0, _arg1, _arg2);
				reply.writeNoException();
				// Booleans travel as ints: true as 1 and false as 0.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_addDeviceToList: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				// A nonzero flag means Device bytes follow; CREATOR consumes exactly those bytes,
				// leaving data positioned at any next argument.
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result = this.addDeviceToList(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_deleteDevice: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result = this.deleteDevice(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getDevicesList: {
				data.enforceInterface(DESCRIPTOR);
				List<Device> _result = this.getDevicesList();
				reply.writeNoException();
				// writeTypedList writes the count, then each Device behind its own presence flag;
				// createTypedArrayList in the Proxy reads this layout.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getDeviceWithDeviceUID: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				Device _result = this.getDeviceWithDeviceUID(_arg0);
				reply.writeNoException();
				if ((_result != null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
					// written as a return value.
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_addDeviceIntroduce: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				int _result = this.addDeviceIntroduce(_arg0, _arg1);
				reply.writeNoException();
				// The int is written as is, whereas booleans are folded to 1 or 0.
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_startConfig: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				String _arg3;
				_arg3 = data.readString();
				this.startConfig(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopConfig: {
				data.enforceInterface(DESCRIPTOR);
				// There are no arguments or result, but the reply still carries the exception
				// header that the caller waits on.
				this.stopConfig();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isDeviceOnline: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.isDeviceOnline(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getSearchDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				List<Device> _result = this.getSearchDeviceList();
				reply.writeNoException();
				// Search results travel in the same typed-list layout as the device lists.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_search: {
				data.enforceInterface(DESCRIPTOR);
				this.search();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connectDevice: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.connectDevice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disConnectDevice: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.disConnectDevice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendData: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				byte[] _arg1;
				// A null array written by the Proxy reads back as null; otherwise a new array is
				// made here.
				_arg1 = data.createByteArray();
				this.sendData(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMqttDisable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Any nonzero int counts as true.
				_arg0 = (0 != data.readInt());
				this.setMqttDisable(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isMqttDisable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isMqttDisable();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_refreshDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				this.refreshDeviceList();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMqttBroker: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The broker string is handed on unchanged, with no format check at this point.
				_arg0 = data.readString();
				this.setMqttBroker(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isDeviceConnected: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.isDeviceConnected(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getUserDevicesList: {
				data.enforceInterface(DESCRIPTOR);
				List<Device> _result = this.getUserDevicesList();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_updateDeviceName: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _result = this.updateDeviceName(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			// Codes not matched above fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Codes are positional, in the order of the methods above.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAllDeviceType = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getAllDeviceNameWithType = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_addDevice = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addDeviceToList = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_deleteDevice = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getDevicesList = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDeviceWithDeviceUID = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_addDeviceIntroduce = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_startConfig = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_stopConfig = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_isDeviceOnline = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_getSearchDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_connectDevice = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_disConnectDevice = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_setMqttDisable = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_isMqttDisable = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_refreshDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_setMqttBroker = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_isDeviceConnected = (IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_getUserDevicesList = (IBinder.FIRST_CALL_TRANSACTION + 23);
		/**
		 * The codes run from FIRST_CALL_TRANSACTION + 0 to + 24, 25 in all. Client and service
		 * must use this same numbering, because inserting a method in the middle would shift every
		 * later code and send calls to the wrong case.
		 */
		static final int TRANSACTION_updateDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 24);

		/**
		 * Used when the service lives in another process; each call waits for its reply parcel.
		 */
		private static class Proxy implements com.obbetia.aidl.ISmart {
			/**
			 * The remote binder; every call is a transact on it.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				// Stored as given; asInterface has already ruled out null and a local object
				// before building a Proxy.
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the token that this proxy writes into each request.
			 */
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(ISmartCallback cb) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				// Both parcels come from a pool and go back in the finally block, including when
				// transact or readException throws.
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the service side turns back
					// into null.
					_data.writeStrongBinder(((((cb) != null)) ? ((cb).asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; this must happen
					// before any result is read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(ISmartCallback cb) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(((((cb) != null)) ? ((cb).asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getAllDeviceType() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				// Declared outside the try so that the value read inside survives the recycling in
				// the finally block.
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAllDeviceType, _data, _reply, 0);
					_reply.readException();
					// The list is built fresh from the reply, so changes the caller makes to it do
					// not reach the service.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<String> getAllDeviceNameWithType(String type) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					mRemote.transact(Stub.TRANSACTION_getAllDeviceNameWithType, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addDevice(String deviceUID, String deviceType, String deviceName) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeString(deviceType);
					_data.writeString(deviceName);
					mRemote.transact(Stub.TRANSACTION_addDevice, _data, _reply, 0);
					_reply.readException();
					// Reads the 1 or 0 that the service wrote after the exception header.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addDeviceToList(Device device) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						// Flag 0 writes the device as an argument, not as a return value.
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addDeviceToList, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean deleteDevice(Device device) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						// The device's own fields follow the flag; Device.CREATOR must read
						// exactly what writeToParcel writes here.
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_deleteDevice, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<Device> getDevicesList() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				List<Device> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDevicesList, _data, _reply, 0);
					_reply.readException();
					// Device.CREATOR rebuilds each element; a -1 count from the service gives
					// null.
					_result = _reply.createTypedArrayList(Device.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				Device _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					mRemote.transact(Stub.TRANSACTION_getDeviceWithDeviceUID, _data, _reply, 0);
					_reply.readException();
					// A Device follows in the reply only after a nonzero flag.
					if ((0 != _reply.readInt())) {
						_result = Device.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int addDeviceIntroduce(String deviceType, String appKey) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceType);
					_data.writeString(appKey);
					mRemote.transact(Stub.TRANSACTION_addDeviceIntroduce, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void startConfig(String ssid, String password, String deviceType, String deviceBrand) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(ssid);
					_data.writeString(password);
					_data.writeString(deviceType);
					_data.writeString(deviceBrand);
					mRemote.transact(Stub.TRANSACTION_startConfig, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopConfig() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopConfig, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDeviceOnline(String deviceUID) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					mRemote.transact(Stub.TRANSACTION_isDeviceOnline, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<Device> getSearchDeviceList() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				List<Device> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSearchDeviceList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(Device.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void search() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// No arguments follow the token, and the reply is checked only for an
					// exception.
					mRemote.transact(Stub.TRANSACTION_search, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connectDevice(Device device) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_connectDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void disConnectDevice(Device device) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_disConnectDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sendData(Device device, byte[] data) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null array is written with a -1 length and arrives on the service side as
					// null.
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMqttDisable(boolean isDisable) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is encoded as 1 or 0 for the int that setMqttDisable's case
					// reads.
					_data.writeInt(((isDisable) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setMqttDisable, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isMqttDisable() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isMqttDisable, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void refreshDeviceList() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_refreshDeviceList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMqttBroker(String ipPort) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(ipPort);
					mRemote.transact(Stub.TRANSACTION_setMqttBroker, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDeviceConnected(String deviceUID) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					mRemote.transact(Stub.TRANSACTION_isDeviceConnected, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<Device> getUserDevicesList() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				List<Device> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUserDevicesList, _data, _reply, 0);
					_reply.readException();
					// Built from the reply in the same way as getDevicesList, keeping the order of
					// the service's list.
					_result = _reply.createTypedArrayList(Device.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean updateDeviceName(String deviceUID, String newName) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceUID);
					_data.writeString(newName);
					mRemote.transact(Stub.TRANSACTION_updateDeviceName, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
