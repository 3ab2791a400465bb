/*
 * Wraps a device record (DeviceInf) so it can cross a Binder boundary and carry an online flag,
 * and forwards each device query to the wrapped record. Parceling is delegated: a static
 * initializer picks a ParcelableGetter when the class loads. That getter serves as CREATOR for
 * reading and also builds the Parcelable that writes this device. Equality and hashing go by the
 * device UID, so instances from different processes that describe the same device match.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.AuthGetter;
import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.SKY_PROT_ATTR;
import com.obbetia.core.WanGetter;
import com.obbetia.utils.Logger;

import java.util.HashSet;

public class Device implements Parcelable,AuthGetter,DeviceInf,WanGetter{

	/**
	 * Chosen once in the static block, where the first candidate that loads and instantiates wins,
	 * so DeviceCreator (full layout) takes precedence over DeviceCreatorBase (base layout).
	 */
	private static ParcelableGetter PARCELABLE_GETTER = null;
	public static final Parcelable.Creator<Device> CREATOR;
	
	/**
	 * Writer for mDeviceInf, built lazily on the first describeContents or writeToParcel and
	 * reused for every later write of this instance.
	 */
	private Parcelable mParcelable;
	@Deprecated
	private boolean isFirst = false;
	private boolean isAdded = false;
	private DeviceInf mDeviceInf;
	/**
	 * Null means the online state was never set; isStatusOnline reports that as false, while
	 * getStatusOnline returns the null itself.
	 */
	private Boolean statusOnline;

	/**
	 * Leaves mDeviceInf null, so equals and hashCode fall back to object identity.
	 */
	Device() {
	}
	
	public Device(DeviceBaseBuilder baseBuilder) {
		this.mDeviceInf = baseBuilder.build();
		statusOnline = null;
	}

	@Override
	public String getDeviceUID() {
		return mDeviceInf.getDeviceUID();
	}

	@Override
	public String getDeviceType() {
		return mDeviceInf.getDeviceType();
	}

	@Override
	public String getDeviceName() {
		return mDeviceInf.getDeviceName();
	}

	@Override
	public String getDeviceModel() {
		return mDeviceInf.getDeviceModel();
	}

	@Override
	public boolean isEnable() {
		return mDeviceInf.isEnable();
	}

	public DeviceInf getDeviceBase() {
		return mDeviceInf;
	}

	@Override
	public boolean isAdded() {
		return mDeviceInf.isAdded();
	}

	@Override
	public Integer getStoreFrom() {
		return mDeviceInf.getStoreFrom();
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}
	
	public Device(String uid,String type,String name,String model) {
		mDeviceInf = DeviceBaseBuilder.newBaseBuilder().uid(uid)
				.type(type).name(name).model(model).build();
		statusOnline = null;
	}

	@Override
	public boolean compare(Object obj) {
		return this.mDeviceInf.compare(obj);
	}

	@Override
	public boolean update(Object obj) {
		return this.mDeviceInf.update(obj);
	}

	@Override
	public HashSet<SKY_PROT_ATTR> getUpdateSet(Object obj) {
		return this.mDeviceInf.getUpdateSet(obj);
	}

	@Override
	public DataFrom getFrom() {
		return mDeviceInf.getFrom();
	}


	public boolean isStatusOnline() {
		if(statusOnline == null)
		{
			return false;
		}
		return statusOnline;
	}

	public Boolean getStatusOnline() {
		return statusOnline;
	}

	public void setStatusOnline(boolean statusOnline) {
		this.statusOnline = statusOnline;
	}

	@Override
	public int describeContents() {
		if(mParcelable == null)
		{
			mParcelable = PARCELABLE_GETTER.getParcelable(mDeviceInf);
		}
		return mParcelable.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(mParcelable == null)
		{
			mParcelable = PARCELABLE_GETTER.getParcelable(mDeviceInf);
		}
		mParcelable.writeToParcel(dest, flags);
	}

	@Override
	public String toString() {
		return "Device{" +
				"mDeviceInf=" + mDeviceInf +
				", statusOnline=" + statusOnline +
				", isAdded=" + isAdded +
				'}';
	}

	@Override
	public Integer getAuthFlag() {
		// Returns null when the wrapped record does not implement AuthGetter; getWanFlag follows
		// the same rule for WanGetter.
		if(AuthGetter.class.isAssignableFrom(mDeviceInf.getClass()))
		{
			return ((AuthGetter)mDeviceInf).getAuthFlag();
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// The same instance is always equal. Otherwise any DeviceInf, not only a Device, counts as
		// equal when its UID matches, and a null argument or a missing UID on this side gives
		// false.
		if(super.equals(o))
		{
			return true;
		}
		if(o == null || mDeviceInf == null || mDeviceInf.getDeviceUID() == null)
		{
			return false;
		}
		if(DeviceInf.class.isAssignableFrom(o.getClass()))
		{
			DeviceInf tempDevice = (DeviceInf)o;
			return mDeviceInf.getDeviceUID().equals(tempDevice.getDeviceUID());

		}
		return false;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: two devices with the same UID both return uid.hashCode().
		if(mDeviceInf == null || mDeviceInf.getDeviceUID() == null)
		{
			return super.hashCode();
		}
		return mDeviceInf.getDeviceUID().hashCode();
	}

	@Override
	public Integer getWanFlag() {
		if(WanGetter.class.isAssignableFrom(mDeviceInf.getClass()))
		{
			return ((WanGetter)mDeviceInf).getWanFlag();
		}
		return null;
	}

	public DeviceInf getDeviceInf() {
		return mDeviceInf;
	}

	static {

		String[] strs =
		{"com.obbetia.aidl.DeviceCreator",
				"com.obbetia.aidl.DeviceCreatorBase"};
		Class<?> clazz = null;
		// Each failure here (class absent, not instantiable, or not a ParcelableGetter) is
		// swallowed and the next name is tried; clazz is reset so that only a full success leaves
		// it set.
		for (String str : strs)
		{
			try
			{
				clazz = Class.forName(str);
				PARCELABLE_GETTER = (ParcelableGetter) clazz.newInstance();
				Logger.i("ParcelableGetter use "+clazz.getSimpleName());
				break;
			} catch (Exception e)
			{
				// this candidate is unusable, try the next one
				clazz = null;
			}
		}
		if(clazz == null)
		{
			// This is thrown from the class initializer, so the first use of Device fails with an
			// initialization error when neither creator can be built.
			throw new RuntimeException("ParcelableGetter can't find");
		}
		CREATOR = PARCELABLE_GETTER;
	}
}
