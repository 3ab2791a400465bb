/*
 * Wraps a DeviceBase together with a protocol-specific transmit info object and presents both as
 * one device. Identity and state getters, and the name, online, added and enable updaters, are
 * forwarded to the base. getTransmitData and getStoreFrom come from the info object. An incoming
 * device record is applied to both parts through getUpdateSet, which merges the attributes each
 * part reports as changed. equals and hashCode use only the device UID, while compare checks both
 * parts in full.
 */
package com.obbetia.core;

import java.util.HashSet;

public class DeviceTransmit<T extends TransmitInfoInf> implements DeviceInf, DeviceUpdator, TransmitInfoGetter, TransmitInfoInf {
    /**
     * Leaves both parts null, so each forwarding getter and updater dereferences null until a
     * subclass sets the fields.
     */
    protected DeviceTransmit() {
        mDeviceBase = null;
        mTransmitInfoInf = null;
    }

    DeviceTransmit(DeviceBase mDeviceBase, T info) {
        this.mDeviceBase = mDeviceBase;
        this.mTransmitInfoInf = info;
    }

    protected DeviceBase mDeviceBase;
    protected T mTransmitInfoInf;

    @Override
    public String getDeviceUID() {
        return mDeviceBase.getDeviceUID();
    }

    @Override
    public String getDeviceType() {
        return mDeviceBase.getDeviceType();
    }

    @Override
    public String getDeviceName() {
        return mDeviceBase.getDeviceName();
    }

    @Override
    public String getDeviceModel(){
        return mDeviceBase.getDeviceModel();
    }

    @Override
    public boolean isEnable() {
        return mDeviceBase.isEnable();
    }

    @Override
    public TransmitInfoInf getTransmitData() {
        return mTransmitInfoInf;
    }

    @Override
    public boolean updateName(String name) {
        return mDeviceBase.updateName(name);
    }

    @Override
    public boolean updateOnline(boolean isOnline) {
        return mDeviceBase.updateOnline(isOnline);
    }

    @Override
    public boolean updateIsAdd(boolean isAdd) {
        return mDeviceBase.updateIsAdd(isAdd);
    }

    @Override
    public boolean updateIsEnable(boolean isEnable) {
        return mDeviceBase.updateIsEnable(isEnable);
    }

    @Override
    public boolean compare(Object obj) {
        // Any DeviceTransmit subclass is accepted, and the generic type argument is not checked,
        // so the cast below is unchecked.
        if (obj==null || !(DeviceTransmit.class.isAssignableFrom(obj.getClass())))
            return false;
        DeviceTransmit<T> data = (DeviceTransmit<T>) obj;
        if (!data.mDeviceBase.compare(mDeviceBase)){
            return false;
        }
        // The info parts match when both are null and differ when only one is null; otherwise the
        // info objects decide.
        if (data.mTransmitInfoInf == null && mTransmitInfoInf == null){
            return true;
        }
        if (data.mTransmitInfoInf == null || mTransmitInfoInf == null) {
            return false;
        }
        if (!data.mTransmitInfoInf.compare(mTransmitInfoInf)) {
            return false;
        }
        return true;
    }

    /**
     * 更新所有属性
     * @param obj 输入数据：收到的设备数据
     * @return 有属性更新起来，则返回true，若无更新，返回false；出错时，返回false
     */
    @Override
    public boolean update(Object obj) {
        // A null set, which getUpdateSet uses to mean that nothing changed, and an empty set both
        // give false.
        HashSet<SKY_PROT_ATTR> temp = getUpdateSet(obj);
        return (temp != null && temp.size() != 0) ;
    }

    @Override
    public HashSet<SKY_PROT_ATTR> getUpdateSet(Object obj){
        HashSet<SKY_PROT_ATTR> base = null;
        base = mDeviceBase.getUpdateSet(obj);
        // An empty base set becomes null, so the result takes on whatever the info part returns;
        // for example, base {} and info {IP} give {IP}, and base {} and info {} give the info's
        // empty set.
        if (base != null && base.size() <= 0) {
            base = null;
        }

        if (mTransmitInfoInf != null) {
            HashSet<SKY_PROT_ATTR> trans = mTransmitInfoInf.getUpdateSet(obj);
            if (trans != null) {
                if (base == null) {
                    base = trans;
                } else {
                    // Info attributes are added into the set that the base returned, so {NAME}
                    // plus {PORT} gives {NAME, PORT}.
                    base.addAll(trans);
                }
            }
        }

        return base;
    }

    @Override
    public DataFrom getFrom() {
        return mDeviceBase.getFrom();
    }

    @Override
    public boolean isAdded() {
        return mDeviceBase.isAdded();
    }

    @Override
    public Integer getStoreFrom() {
        // Without an info object there is no storage location to report, so null is returned.
        if (mTransmitInfoInf == null)
            return null;

        return mTransmitInfoInf.getStoreFrom();
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mDeviceBase=" + mDeviceBase +
                ", mTransmitInfoInf=" + mTransmitInfoInf +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals here is identity, so the same instance is equal to itself even when it has
        // no UID.
        if(super.equals(obj))
            return true;

        if (obj == null || mDeviceBase==null || mDeviceBase.getDeviceUID()==null)
            return false;

        // Any DeviceInf matches when its UID is the same, not only a DeviceTransmit.
        if (!DeviceInf.class.isAssignableFrom(obj.getClass()))
            return false;

        DeviceInf device = (DeviceInf) obj;
        return getDeviceUID().equals(device.getDeviceUID());
    }

    @Override
    public int hashCode() {
        // Hashing the UID keeps objects that are equal by UID in one hash bucket; without a UID,
        // identity hashing matches the identity-only equality.
        if (mDeviceBase == null || mDeviceBase.getDeviceUID() == null)
            return super.hashCode();
        return mDeviceBase.getDeviceUID().hashCode();
    }
}
