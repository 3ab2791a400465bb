/*
 * DeviceBase is the plain device record behind DeviceInf: identity (UID, type, model, name),
 * enable, online and added flags, a store-from number and the data source. Instances are built by
 * DeviceBaseBuilder. Another DeviceInf is merged in through getUpdateSet, which copies each
 * differing field and reports which attributes changed; update() only reports whether any did.
 * equals and hashCode use the UID alone, while compare checks name, type, model, UID, enable and
 * added. The updateX methods each change one field and return whether it changed.
 */
package com.obbetia.core;

import com.obbetia.utils.Utils;

import java.util.HashSet;

public class DeviceBase implements DeviceInf, DeviceUpdator
{
    protected String mDeviceUID;
    protected String mDeviceType;
    protected String mDeviceModel;

    protected boolean mIsEnable = true;
    /**
     * Null means the online state is not yet known; the first updateOnline call always counts as a
     * change.
     */
    protected Boolean mIsOnline;
    protected boolean mIsAdded = false;
    /**
     * Starts at 1. getUpdateSet adopts an incoming value only when it is 2.
     */
    protected Integer mStoreFrom = 1;
    protected DataFrom mFrom;
    protected String mDeviceName;

    /**
     * The online flag is not taken from the builder and stays null. The added flag is forced true
     * for DB or Online data even if the builder said false.
     */
    DeviceBase(DeviceBaseBuilder builder)
    {
        mDeviceUID   = builder.mUID;
        mDeviceType  = builder.mType;
        mDeviceName  = builder.mName;
        mDeviceModel = builder.mModel;
        mFrom        = builder.mFrom;
        mIsAdded     = builder.mIsAdd;
        mStoreFrom   = builder.mStoreFrom;
        mIsEnable    = builder.mEnable;

        // devices loaded from the db or fetched online count as added;
        // this can be changed by update.
        if (!mIsAdded && (mFrom == DataFrom.DB || mFrom == DataFrom.Online))
        {
            mIsAdded = true;
        }
    }

    /**
     * Leaves model and source null; enable true, added false and store-from 1 come from the field
     * initialisers.
     */
    protected DeviceBase(String UID, String type, String name)
    {
        mDeviceUID  = UID;
        mDeviceType = type;
        mDeviceName = name;
    }

    @Override
    public String getDeviceUID()
    {
        return mDeviceUID;
    }

    @Override
    public String getDeviceType()
    {
        return mDeviceType;
    }

    @Override
    public String getDeviceName()
    {
        return mDeviceName;
    }

    @Override
    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    @Override
    public boolean isEnable()
    {
        return mIsEnable;
    }

    /**
     * Compares only the identity and flag fields; online state, store-from and data source are
     * ignored. Two devices can therefore compare equal here while still differing in those fields.
     */
    @Override
    public boolean compare(Object object)
    {
        if (object == null || !DeviceInf.class.isAssignableFrom(object.getClass()))
        {
            return false;
        }
        DeviceInf device = (DeviceInf) object;
        if (!Utils.equals(mDeviceName, device.getDeviceName()))
        {
            return false;
        }
        if (!Utils.equals(mDeviceType, device.getDeviceType()))
        {
            return false;
        }
        if (!Utils.equals(mDeviceModel, device.getDeviceModel()))
        {
            return false;
        }
        if (!Utils.equals(mDeviceUID, device.getDeviceUID()))
        {
            return false;
        }
        if (!Utils.equals(mIsEnable, device.isEnable()))
        {
            return false;
        }
        if (!Utils.equals(mIsAdded, device.isAdded()))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean update(Object object)
    {
        // A null set means the argument was not a DeviceInf. In that case, and when no field
        // differed, the result is false.
        HashSet<SKY_PROT_ATTR> op = getUpdateSet(object);
        return !(op == null || op.size() == 0);
    }

    /**
     * Despite the name, this mutates this device: each differing field is overwritten with the
     * incoming value as it is recorded.
     */
    @Override
    public HashSet<SKY_PROT_ATTR> getUpdateSet(Object object)
    {
        if (object == null || !DeviceInf.class.isAssignableFrom(object.getClass()))
        {
            return null;
        }
        DeviceInf          device = (DeviceInf) object;
        HashSet<SKY_PROT_ATTR> op     = new HashSet<SKY_PROT_ATTR>();
        if (!Utils.equals(mDeviceName, device.getDeviceName()))
        {
            op.add(SKY_PROT_ATTR.NAME);
            mDeviceName = device.getDeviceName();
        }
        if (!Utils.equals(mDeviceType, device.getDeviceType()))
        {
            op.add(SKY_PROT_ATTR.TYPE);
            mDeviceType = device.getDeviceType();
        }
        if (!Utils.equals(mDeviceModel, device.getDeviceModel()))
        {
            op.add(SKY_PROT_ATTR.MODEL);
            mDeviceModel = device.getDeviceModel();
        }
        if (!Utils.equals(mDeviceUID, device.getDeviceUID()))
        {
            // A UID difference is reported as the MAC attribute. Changing the UID also changes
            // equals and hashCode, so a device held in a HashSet or HashMap key is looked up under
            // a different hash afterwards.
            op.add(SKY_PROT_ATTR.MAC);
            mDeviceUID = device.getDeviceUID();
        }
        if (mIsEnable != device.isEnable())
        {
            op.add(SKY_PROT_ATTR.ENABLE);
            mIsEnable = device.isEnable();
        }
        if (mIsAdded != device.isAdded())
        {
            op.add(SKY_PROT_ATTR.ADD);
            mIsAdded = device.isAdded();
        }
        // Store-from only moves to 2. For example, when this is 1 and the incoming value is 2,
        // STORE_FROM is recorded; an incoming 1 never replaces a stored 2.
        if (mStoreFrom != device.getStoreFrom() &&
            device.getStoreFrom().intValue() == 2)
        {
            op.add(SKY_PROT_ATTR.STORE_FROM);
            mStoreFrom = device.getStoreFrom();
        }
        return op;
    }

    @Override
    public DataFrom getFrom()
    {
        return mFrom;
    }

    @Override
    public boolean isAdded()
    {
        return mIsAdded;
    }

    @Override
    public Integer getStoreFrom()
    {
        return mStoreFrom;
    }

    /**
     * Same object is always equal. Otherwise a null UID is never equal to anything, and any
     * DeviceInf with the same UID is equal, whatever its class or other fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (super.equals(o))
        {
            return true;
        }
        if (o == null || mDeviceUID == null)
        {
            return false;
        }
        if (!DeviceInf.class.isAssignableFrom(o.getClass()))
        {
            return false;
        }
        DeviceInf device = (DeviceInf) o;
        return mDeviceUID.equals(device.getDeviceUID());
    }

    /**
     * Matches equals: equal UIDs give equal hashes. A null UID falls back to the identity hash, in
     * line with equals treating only the same object as equal.
     */
    @Override
    public int hashCode()
    {
        return mDeviceUID != null ? mDeviceUID.hashCode() : super.hashCode();
    }

    @Override
    public boolean updateName(String name)
    {
        // name is dereferenced, so it must not be null.
        if (name.equals(mDeviceName))
        {
            return false;
        }
        mDeviceName = name;
        return true;
    }

    @Override
    public boolean updateOnline(boolean isOnline)
    {
        // Example: with a null state, passing true stores true and returns true; passing true
        // again returns false.
        if (mIsOnline != null && isOnline == mIsOnline.booleanValue())
        {
            return false;
        }
        mIsOnline = isOnline;
        return true;
    }

    @Override
    public boolean updateIsAdd(boolean isAdd)
    {
        if (mIsAdded == isAdd)
        {
            return false;
        }
        mIsAdded = isAdd;
        return true;
    }

    @Override
    public boolean updateIsEnable(boolean isEnable)
    {
        if (mIsEnable == isEnable)
        {
            return false;
        }
        mIsEnable = isEnable;
        return true;
    }

    @Override
    public String toString()
    {
        return "DeviceBase{" + "mDeviceUID='" + mDeviceUID + '\'' + ", mDeviceType='" + mDeviceType + '\'' +
               ", mDeviceName='" + mDeviceName + '\'' + ", mDeviceModel='" + mDeviceModel + '\'' + ", mIsEnable=" +
               mIsEnable + ", mIsOnline=" + mIsOnline + ", mIsAdded=" + mIsAdded + ", mFrom=" + mFrom + '}';
    }
}
