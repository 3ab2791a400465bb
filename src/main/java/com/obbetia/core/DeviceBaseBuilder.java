/*
 * Collects device fields plus transport settings (protocol, IP, port) and optional transmit info;
 * build() uses them to pick the concrete DeviceInf type. A builder can be seeded from an existing
 * device, and copies the transport fields too when that device is a DeviceTransmitSky. Store-from
 * can be set directly or taken from transmit info; whichever call comes last wins.
 */
package com.obbetia.core;

public class DeviceBaseBuilder
{
    /**
     * Package-private so the DeviceBase constructor can read these fields without getters.
     */
    String               mUID      = null;
    String               mType     = null;
    String               mName     = null;
    String               mModel    = null;
    int                  mProtocol = 0;
    String               mIP       = null;
    int                  mPort     = 0;
    boolean              mEnable   = true;
    TransmitInfoInf mTransmitInfo    = null;
    Integer              mStoreFrom = 1;
    boolean              mIsAdd     = false;
    DataFrom             mFrom      = null;

    protected DeviceBaseBuilder()
    { }

    /**
     * Copies every field except mTransmitInfo, so the copy starts with no transmit info.
     */
    protected DeviceBaseBuilder(DeviceBaseBuilder builder)
    {
        mPort = builder.mPort;
        mUID = builder.mUID;
        mType = builder.mType;
        mName = builder.mName;
        mModel = builder.mModel;
        mProtocol = builder.mProtocol;
        mIP = builder.mIP;
        mFrom = builder.mFrom;
        mIsAdd = builder.mIsAdd;
        mEnable = builder.mEnable;
        mStoreFrom = builder.mStoreFrom;
    }

    public DeviceBaseBuilder(DeviceInf device)
    {
        mUID = device.getDeviceUID();
        mType = device.getDeviceType();
        mName = device.getDeviceName();
        mModel = device.getDeviceModel();
        mFrom = device.getFrom();
        mIsAdd = device.isAdded();
        mEnable = device.isEnable();
        mStoreFrom = device.getStoreFrom();
        // For a sky device the transport fields are copied, and store-from is read again through
        // the sky view.
        if (DeviceTransmitSky.class.isAssignableFrom(device.getClass()))
        {
            DeviceTransmitSky sky = (DeviceTransmitSky) device;
            mProtocol = sky.getProtocol();
            mIP = sky.getIP();
            mPort = sky.getPort();
            mStoreFrom = sky.getStoreFrom();
        }
    }

    public static DeviceBaseBuilder newBaseBuilder()
    {
        return new DeviceBaseBuilder();
    }

    public DeviceBaseBuilder uid(String val)
    {
        mUID = val;
        return this;
    }

    public DeviceBaseBuilder type(String val)
    {
        mType = val;
        return this;
    }

    public DeviceBaseBuilder name(String val)
    {
        mName = val;
        return this;
    }

    public DeviceBaseBuilder model(String val)
    {
        mModel = val;
        return this;
    }

    public DeviceBaseBuilder protocol(int val)
    {
        mProtocol = val;
        return this;
    }

    public DeviceBaseBuilder ip(String val)
    {
        mIP = val;
        return this;
    }

    public DeviceBaseBuilder port(int val)
    {
        mPort = val;
        return this;
    }

    public DeviceBaseBuilder enable(boolean val)
    {
        mEnable = val;
        return this;
    }

    /**
     * A null argument clears the transmit info but keeps the current store-from.
     */
    public DeviceBaseBuilder transmitInfo(TransmitInfoInf val)
    {
        mTransmitInfo = val;
        if (mTransmitInfo != null)
        {
            mStoreFrom = mTransmitInfo.getStoreFrom();
        }
        return this;
    }

    public DeviceBaseBuilder isAdd(boolean val)
    {
        mIsAdd = val;
        return this;
    }

    public boolean isEnable()
    {
        return mEnable;
    }

    public boolean isAdd()
    {
        return mIsAdd;
    }

    public String getUID()
    {
        return mUID;
    }

    public String getType()
    {
        return mType;
    }

    public String getName()
    {
        return mName;
    }

    public String getModel()
    {
        return mModel;
    }

    public int getProtocol()
    {
        return mProtocol;
    }

    public String getIP()
    {
        return mIP;
    }

    public int getPort()
    {
        return mPort;
    }

    public TransmitInfoInf getTransmitInfo()
    {
        return mTransmitInfo;
    }

    public DataFrom getFrom()
    {
        return mFrom;
    }

    /**
     * A DeviceBase is created on every path. It is returned as-is only when there is no transport
     * and no transmit info; otherwise it is wrapped.
     */
    public DeviceInf build()
    {
        DeviceBase base = new DeviceBase(this);

        // Either an IP with a nonzero port, or protocol bit 4, builds sky transmit info from this
        // builder and ignores mTransmitInfo. For example, IP set with port 80 takes this branch,
        // as does protocol 4 with port 0; IP set with port 0 and protocol 1 does not.
        if ((mIP != null && mPort != 0) || ((mProtocol & 4) == 4))
        {
            return new DeviceTransmitSky(base, new TransmitInfoSky(this));
        }

        // A sky-capable transmit info gives a DeviceTransmitSky; any other kind gives the generic
        // DeviceTransmit wrapper.
        if (mTransmitInfo != null)
        {
            if (TransmitInfoSkyInf.class.isAssignableFrom(mTransmitInfo.getClass()))
            {
                return new DeviceTransmitSky(base, (TransmitInfoSkyInf) mTransmitInfo);
            }
            return new DeviceTransmit<>(base, mTransmitInfo);
        }

        return base;
    }

    public DeviceBaseBuilder from(DataFrom val)
    {
        mFrom = val;
        return this;
    }

    public DeviceBaseBuilder storeFrom(Integer val)
    {
        mStoreFrom = val;
        return this;
    }
}
