/*
 * Defines the base wire layout of a device record and reads it back into a builder. parcelWrite
 * and parcelRead must stay in step field by field: uid, type, name, model, a packed flag int, ip,
 * then port. DeviceParcel reuses both methods and appends its own fields after these.
 */
package com.obbetia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.core.DeviceBaseBuilder;
import com.obbetia.core.DeviceInf;

public class DeviceBaseParcel extends DeviceBaseBuilder implements Parcelable {
	
	DeviceBaseParcel(Parcel source)
	{
		parcelRead(this, source);
	}
	
	public DeviceBaseParcel(DeviceInf deviceInf)
	{
		super(deviceInf);
	}
	
	protected static void parcelRead(DeviceBaseBuilder deviceBaseBuilder,Parcel in)
	{
		deviceBaseBuilder.uid(in.readString());
		deviceBaseBuilder.type(in.readString());
		deviceBaseBuilder.name(in.readString());
		deviceBaseBuilder.model(in.readString());
		// The low 8 bits hold the protocol, bit 8 the added flag and bit 9 the enable flag. For
		// example, protocol 3, added and enabled is written as 3|256|512 = 771 and read back as
		// 771&0xff = 3 with both bits set. A protocol above 255 does not survive the round trip.
		int flag = in.readInt();
		deviceBaseBuilder.protocol(flag&0xff);
		deviceBaseBuilder.isAdd((flag&(1<<8))!=0);
		deviceBaseBuilder.enable((flag&(1<<9))!=0);
		deviceBaseBuilder.ip(in.readString());
		deviceBaseBuilder.port(in.readInt());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		parcelWrite(this, dest,  flags);
	}

	public static void parcelWrite(DeviceBaseBuilder deviceBaseBuilder,Parcel dest, int flags)
	{
		dest.writeString(deviceBaseBuilder.getUID());
		dest.writeString(deviceBaseBuilder.getType());
		dest.writeString(deviceBaseBuilder.getName());
		dest.writeString(deviceBaseBuilder.getModel());
		int flag = deviceBaseBuilder.getProtocol();
		flag = deviceBaseBuilder.isAdd()?(flag|(1<<8)):flag;
		flag = deviceBaseBuilder.isEnable()?(flag|(1<<9)):flag;
		dest.writeInt(flag);
		dest.writeString(deviceBaseBuilder.getIP());
		dest.writeInt(deviceBaseBuilder.getPort());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DeviceBaseParcel> CREATOR
	    = new Parcelable.Creator<DeviceBaseParcel>() {
	        public DeviceBaseParcel createFromParcel(Parcel in) {
	            return new DeviceBaseParcel(in);
	        }

	        public DeviceBaseParcel[] newArray(int size) {
	            return new DeviceBaseParcel[size];
	        }
	    };

}
