/*
 * Extends the base builder with auth, version, key, brand, firmware version and WAN values.
 * Seeding from a DeviceTransmitSky also copies its key, version, auth and WAN. build() is
 * inherited, and on its sky path it hands this builder to TransmitInfoSky.
 */
package com.obbetia.core;

public class DeviceBuilder extends DeviceBaseBuilder
{
    Integer mAuth    = null;
    Integer mVersion = null;
    String  mKey     = null;
    Integer mBrand   = null;
    Integer mFirmVer = null;
    Integer mWan     = null;


    protected DeviceBuilder()
    { }

    /**
     * Copies the base fields through the parent copy constructor, then every extra field,
     * including firmware version.
     */
    private DeviceBuilder(DeviceBuilder builder)
    {
        super(builder);
        mAuth = builder.mAuth;
        mVersion = builder.mVersion;
        mKey = builder.mKey;
        mBrand = builder.mBrand;
        mFirmVer = builder.mFirmVer;
        mWan = builder.mWan;
    }

    public DeviceBuilder(DeviceInf device)
    {
        super(device);
        // Brand and firmware version are not read from the device and stay null.
        if (DeviceTransmitSky.class.isAssignableFrom(device.getClass()))
        {
            DeviceTransmitSky sky = (DeviceTransmitSky) device;
            mKey     = sky.getKey();
            mVersion = sky.getVersion();
            mAuth    = sky.getAuthFlag();
            mWan     = sky.getWanFlag();
        }
    }

    public DeviceBuilder auth(Integer val)
    {
        mAuth = val;
        return this;
    }

    public DeviceBuilder version(Integer val)
    {
        mVersion = val;
        return this;
    }

    public DeviceBuilder key(String val)
    {
        mKey = val;
        return this;
    }

    public DeviceBuilder wan(Integer val)
    {
        mWan = val;
        return this;
    }

    public DeviceBuilder brand(Integer val)
    {
        mBrand = val;
        return this;
    }

    public Integer getAuth()
    {
        return mAuth;
    }

    public Integer getVersion()
    {
        return mVersion;
    }

    public String getKey()
    {
        return mKey;
    }

    public Integer getBrand()
    {
        return mBrand;
    }

    public Integer getFirmVer()
    {
        return mFirmVer;
    }

    public Integer getWan()
    {
        return mWan;
    }

    public static DeviceBuilder newBuilder()
    {
        return new DeviceBuilder();
    }
}
