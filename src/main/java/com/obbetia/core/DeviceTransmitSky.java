/*
 * Specialises DeviceTransmit for TransmitInfoSkyInf info objects, so the device itself answers
 * that interface's connection and authorisation queries, each passed unchanged to the wrapped info
 * object.
 */
package com.obbetia.core;

public class DeviceTransmitSky extends DeviceTransmit<TransmitInfoSkyInf> implements TransmitInfoSkyInf{
    DeviceTransmitSky(DeviceBase mDeviceBase, TransmitInfoSkyInf info) {
        super(mDeviceBase, info);
    }

    /**
     * Private, so only this class can create an instance whose parts are left null.
     */
    private DeviceTransmitSky(){
        super();
    }

    @Override
    public String getIP() {
        return mTransmitInfoInf.getIP();
    }

    @Override
    public int getPort() {
        return mTransmitInfoInf.getPort();
    }

    @Override
    public int getProtocol() {
        return mTransmitInfoInf.getProtocol();
    }

    @Override
    public Integer getVersion() {
        return mTransmitInfoInf.getVersion();
    }

    @Override
    public String getKey() {
        return mTransmitInfoInf.getKey();
    }

    @Override
    public Integer getStoreFrom() {
        // Overrides the base null check, so here the info object must be present.
        return mTransmitInfoInf.getStoreFrom();
    }

    @Override
    public Integer getAuthFlag() {
        return mTransmitInfoInf.getAuthFlag();
    }

    @Override
    public Integer getWanFlag() {
        return mTransmitInfoInf.getWanFlag();
    }

    @Override
    public boolean updateAuth(Integer auth) {
        return mTransmitInfoInf.updateAuth(auth);
    }
}
