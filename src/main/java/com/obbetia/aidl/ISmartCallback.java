/*
 * Binder interface by which a service reports events back to its client: connection result, device
 * list and status changes, configuration outcome, discovered devices and raw device data. Proxy
 * turns each call into a one-way transaction. Stub, on the receiving side, checks the interface
 * token, reads the arguments in the same order and calls the matching method. Device arguments
 * travel through Device.CREATOR and Device.writeToParcel, so both processes need the same parcel
 * layout chosen.
 */
package com.obbetia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 回调结果
 */
public interface ISmartCallback extends IInterface {
	/**
	 * 当前与服务端的连接结果回调
	 * 
	 * @param result
	 *            ：true 连接成功 false：连接失败
	 * @throws RemoteException
	 */
	void connectedResult(boolean result) throws RemoteException;

	/**
	 * 设备列表变化回调
	 * 
	 * @param deviceList
	 * @throws RemoteException
	 */
	void deviceListChanged(List<Device> deviceList) throws RemoteException;

	void deviceOnlineStatusChanged(String UID, boolean status)
			throws RemoteException;

	void deviceNameChanged(String UID, String name) throws RemoteException;

	void onConfigFinished(Device device) throws RemoteException;

	void onConfigError() throws RemoteException;

	void discoverDevice(List<Device> deviceList) throws RemoteException;

	void receiveData(String UID, byte[] data) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			com.obbetia.aidl.ISmartCallback {
		/**
		 * Every Proxy call writes this token first, and enforceInterface checks it before any
		 * argument is read, so a mismatch rejects the call. It is also the key for the
		 * local-interface lookup in asInterface.
		 */
		private static final String DESCRIPTOR = "com.obbetia.aidl.ISmartCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISmartCallback interface, generating a
		 * proxy if needed.
		 */
		public static com.obbetia.aidl.ISmartCallback asInterface(
				android.os.IBinder obj) {
			// A null binder yields null rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process returns the local Stub directly, so calls skip
			// marshalling; any other binder is wrapped in a Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.obbetia.aidl.ISmartCallback))) {
				return ((com.obbetia.aidl.ISmartCallback) iin);
			}
			return new com.obbetia.aidl.ISmartCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the descriptor query that Binder uses to identify this interface.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connectedResult: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints, and any nonzero value is read as true.
				_arg0 = (0 != data.readInt());
				this.connectedResult(_arg0);
				return true;
			}
			case TRANSACTION_deviceListChanged: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<Device> _arg0;
				// A list written as null by writeTypedList comes back null here; each element is
				// built by the ParcelableGetter chosen in Device.
				_arg0 = data.createTypedArrayList(Device.CREATOR);
				this.deviceListChanged(_arg0);
				return true;
			}
			case TRANSACTION_deviceOnlineStatusChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0 != data.readInt());
				this.deviceOnlineStatusChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_deviceNameChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.deviceNameChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onConfigFinished: {
				data.enforceInterface(DESCRIPTOR);
				Device _arg0;
				// Reads the presence marker written by Proxy.onConfigFinished: 0 means a null
				// device, and no device bytes follow.
				if ((0 != data.readInt())) {
					_arg0 = Device.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onConfigFinished(_arg0);
				return true;
			}
			case TRANSACTION_onConfigError: {
				data.enforceInterface(DESCRIPTOR);
				this.onConfigError();
				return true;
			}

			case TRANSACTION_discoverDevice: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<Device> _arg0;
				_arg0 = data.createTypedArrayList(Device.CREATOR);
				this.discoverDevice(_arg0);
				return true;
			}
			case TRANSACTION_receiveData: {
				data.enforceInterface(DESCRIPTOR);
				// A null array written by writeByteArray arrives here as null.
				String deviceId = data.readString();
				byte[] d = data.createByteArray();
				this.receiveData(deviceId, d);
				return true;
			}

			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus a fixed index and must match on both sides;
		 * renumbering breaks peers built against the other numbering.
		 */
		static final int TRANSACTION_connectedResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_deviceListChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_deviceOnlineStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_deviceNameChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onConfigFinished = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onConfigError = (IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_discoverDevice = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_receiveData = (IBinder.FIRST_CALL_TRANSACTION + 7);

		private static class Proxy implements
				com.obbetia.aidl.ISmartCallback {
			/**
			 * Binder of the remote Stub; every call is sent through it.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connectedResult(boolean result)
					throws RemoteException {
				// Each Proxy call obtains a pooled Parcel and recycles it in finally, so the
				// Parcel goes back to the pool even when transact throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((result) ? (1) : (0)));
					// FLAG_ONEWAY with a null reply: the caller does not wait for the receiver to
					// run the method, and no result comes back.
					mRemote.transact(Stub.TRANSACTION_connectedResult, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void deviceListChanged(List<Device> deviceList)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the list length and then each Device through its writeToParcel, which
					// the Stub reads back with createTypedArrayList.
					_data.writeTypedList(deviceList);
					mRemote.transact(Stub.TRANSACTION_deviceListChanged, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void deviceOnlineStatusChanged(String UID, boolean status)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(UID);
					_data.writeInt(((status) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_deviceOnlineStatusChanged,
							_data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void deviceNameChanged(String UID, String name)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(UID);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_deviceNameChanged, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onConfigFinished(Device device)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes a 1/0 presence marker before the device so the Stub can tell a null
					// device apart.
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onConfigFinished, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onConfigError() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Carries only the interface token, since there are no arguments.
					mRemote.transact(Stub.TRANSACTION_onConfigError, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void discoverDevice(List<Device> deviceList)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Same encoding as deviceListChanged, sent under its own transaction code.
					_data.writeTypedList(deviceList);
					mRemote.transact(Stub.TRANSACTION_discoverDevice, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void receiveData(String UID, byte[] data)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(UID);
					// Written after the UID to match the read order in the Stub's receiveData
					// case.
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_receiveData, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}
	}
}
