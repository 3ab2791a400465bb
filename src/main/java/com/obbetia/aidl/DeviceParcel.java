/*
 * Extends the base layout with auth, version, key and the DataFrom value so a full device record
 * round-trips through a Parcel.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;

public class DeviceParcel extends DeviceBuilder implements Parcelable{


	public DeviceParcel(DeviceInf deviceInf)
	{
		super(deviceInf);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		DeviceBaseParcel.parcelWrite(this,dest, flags);
		// Nulls are not written as such: auth and version become 0, a null key becomes an empty
		// string and a null source becomes DataFrom.User. After reading, auth and version are
		// therefore 0 rather than null.
		dest.writeInt(getAuth() == null ?0:getAuth());
		dest.writeInt(getVersion() ==null ? 0:getVersion());
		String key = getKey();
		dest.writeString(key == null?"":key);
		dest.writeInt((getFrom() ==null?DataFrom.User:getFrom()).ordinal());
	}
	
	protected DeviceParcel(Parcel source)
	{
		DeviceBaseParcel.parcelRead(this, source);
		auth(source.readInt());
		version(source.readInt());
		String client_key = source.readString();
		key(client_key.equals("")?null:client_key);
		// Stored as the enum ordinal, so both processes need the DataFrom constants in the same
		// order.
		DataFrom from = DataFrom.values()[source.readInt()];
		from(from);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DeviceParcel> CREATOR
    			= new Parcelable.Creator() {
		public DeviceParcel createFromParcel(Parcel in) {
			return new DeviceParcel(in);
		}

		public DeviceParcel[] newArray(int size) {
			return new DeviceParcel[size];
		}
	};

}
