/*
 * Implements the discovery extension on top of an AIDL ISmart binder. Search forwards to that
 * service, while the ISmartCallback stub accepts discovery, list, status, name, data and config
 * events and does nothing with any of them. Listener registration returns false and
 * getSearchDeviceList returns null.
 */
package com.obbetia.manager;

import android.os.RemoteException;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.core.DeviceInf;
import com.obbetia.discover.DiscoverManagerListener;

import java.util.List;

public class DiscoverManagerImpl implements DiscoverManagerExtension {
    /**
     * Package-visible and not assigned in this class; search dereferences it, so it must be set
     * before search is called.
     */
    ISmart.Stub smartService;
    ISmartCallback.Stub callbackStub = new ISmartCallback.Stub() {
        @Override
        public void discoverDevice(List<Device> devices) throws RemoteException {

        }

        @Override
        public void deviceListChanged(List<Device> devices) throws RemoteException {

        }

        @Override
        public void deviceOnlineStatusChanged(String deviceID, boolean isOnLine) throws RemoteException {

        }

        @Override
        public void deviceNameChanged(String deviceID, String newName) throws RemoteException {

        }

        @Override
        public void receiveData(String deviceID, byte[] data) throws RemoteException {

        }

        @Override
        public void connectedResult(boolean result) throws RemoteException {

        }

        @Override
        public void onConfigFinished(Device device) throws RemoteException {

        }

        @Override
        public void onConfigError() throws RemoteException {

        }
    };

    public boolean addDiscoverListener(DiscoverManagerListener discoverManagerListener) {
        return false;
    }

    public boolean removeDiscoverListener(DiscoverManagerListener discoverManagerListener) {
        return false;
    }

    @Override
    public void search() {
        // A RemoteException from the service is printed and swallowed, so the caller cannot tell a
        // failed search from one that went through.
        try {
            smartService.search();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to addDiscoverListener, which returns false without keeping the listener.
     */
    @Override
    public boolean addListener(DiscoverManagerListener object) {
        return addDiscoverListener(object);
    }

    @Override
    public boolean removeListener(DiscoverManagerListener object) {
        return removeDiscoverListener(object);
    }


    @Override
    public List<DeviceInf> getSearchDeviceList() {
        return null;
    }
}
