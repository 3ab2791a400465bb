/*
 * Lists the known device kinds, each with a one-byte frame address and a short type number, and
 * maps a lowercase name back to its address byte.
 */
package com.obbetia.iot.data;

public enum DeviceAddr {
	AIR_CONDITIONER((byte) 0x21, (short) 0x02),
	REFRIGERATOR((byte)0x23,(short)0x12),
	WASHING_MACHINE((byte) 0x22, (short)17), 
	PULSATOR_WASHING_MACHINE((byte)0x25,(short)37),
	WATER_PURIFIER((byte)0x24,(short)13),
	AIR_PURIFIER((byte)0x03,(short)3),
	WIFI_MODULE((byte)0xD1,(short)0xFF);
	
	private String name;
	private byte deviceddr;
	private short deviceType;
	

	private DeviceAddr(byte deviceddr, short deviceType) {
		// The lookup name drops underscores and is lowercased, so AIR_CONDITIONER becomes
		// "airconditioner".
		this.name=this.name().replaceAll("_", "").toLowerCase();
		this.deviceddr = deviceddr;
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public byte getDeviceddr() {
		return deviceddr;
	}

	public short getDeviceType() {
		return deviceType;
	}
	
	//获取设备字节码
	public static Byte getDeviceAddrByte(String name){
		// Names that match no constant return null, so callers must check the result before
		// unboxing it.
		for(DeviceAddr addr:DeviceAddr.values()){
			if(addr.getName().equals(name)){
				return addr.getDeviceddr();
			}
		}
		return null;
	}

}
