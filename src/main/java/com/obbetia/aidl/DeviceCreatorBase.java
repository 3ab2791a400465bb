/*
 * Fallback creator that uses only the base DeviceBaseParcel layout, so auth, version, key and the
 * DataFrom value are neither written nor read; otherwise it mirrors DeviceCreator.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.DeviceInf;

class DeviceCreatorBase implements ParcelableGetter 
{

	@Override
	public Device createFromParcel(Parcel in) {
		DeviceBaseParcel parcel = DeviceBaseParcel.CREATOR.createFromParcel(in);
		return new Device(parcel);
	}

	@Override
	public Device[] newArray(int size) {
		return new Device[size];
	}

	@Override
	public Parcelable getParcelable(DeviceInf deviceInf) {
		DeviceBaseParcel parcel = new DeviceBaseParcel(deviceInf);
		return parcel;
	}

}
