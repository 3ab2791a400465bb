/*
 * Parcel creator for Device that also builds the Parcelable used to write one.
 */
package com.obbetia.aidl;

import android.os.Parcelable;

import com.obbetia.core.DeviceInf;

public interface ParcelableGetter extends Parcelable.Creator<Device> {
	Parcelable getParcelable(DeviceInf deviceInf);
}
