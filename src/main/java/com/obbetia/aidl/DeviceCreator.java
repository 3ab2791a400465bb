/*
 * Parcel creator for the full DeviceParcel layout: reading rebuilds a Device from a DeviceParcel,
 * and writing wraps the record in a new DeviceParcel.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.DeviceInf;

public class DeviceCreator implements ParcelableGetter 
{

	@Override
	public Device createFromParcel(Parcel in) {
		DeviceParcel parcel = DeviceParcel.CREATOR.createFromParcel(in);
		return new Device(parcel);
	}

	@Override
	public Device[] newArray(int size) {
		return new Device[size];
	}

	@Override
	public Parcelable getParcelable(DeviceInf deviceInf) {
		DeviceParcel parcel = new DeviceParcel(deviceInf);
		return parcel;
	} 

}
