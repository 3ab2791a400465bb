/*
 * Static hub that links device, transmit and account components through sets of listeners and a
 * single provider, manager and account store. Each notify or dispatch call hands its argument to
 * every listener of that kind, in HashSet order, so no listener runs before another by rule. Setup
 * order matters only for replay: adding a new-device listener replays the manager's devices,
 * setting the manager replays them to every listener, and adding a sync listener or setting the
 * store replays stored accounts. While a component is unset, its helpers return null or false or
 * do nothing.
 */
package com.obbetia.iot.updator;

import com.obbetia.core.Account;
import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;

import java.util.HashSet;
import java.util.List;


public class UpdatorManager {
    /**
     * A HashSet, so adding a listener that is already present (by equals) is ignored, and callback
     * order is not defined.
     */
    private static HashSet<AccountSyncListener> syncListeners = new HashSet<>();

    /**
     * Null until setAccountStore is called; the account helpers check for this.
     */
    private static AccountStore accountStore;



    private static HashSet<FrameSender> frameSenders = new HashSet<>();

    public static boolean addFrameSender(FrameSender sender) {
        return frameSenders.add(sender);
    }

    public static boolean removeFrameSender(FrameSender sender) {
        return frameSenders.remove(sender);
    }

    /**
     * Every sender is tried, even after one succeeds. With two senders that return false and then
     * true, the result is true; with no senders it is false.
     */
    public static boolean sendFrame(String address, byte[] frame) {
        boolean sent = false;
        for (FrameSender frameSender : frameSenders) {
            if (frameSender.send(address, frame)) {
                sent = true;
            }
        }
        return sent;
    }


    private static HashSet<DeviceChangeListener> deviceChangeListeners = new HashSet<>();

    public static boolean addDeviceChangeListener(DeviceChangeListener listener) {
        return deviceChangeListeners.add(listener);
    }

    public static boolean removeDeviceChangeListener(DeviceChangeListener listener) {
        return deviceChangeListeners.remove(listener);
    }


    /**
     * A device that came from the DB is first passed to the manager with saveFlag false, which
     * quietly returns false if no manager is set. Every listener then receives the device,
     * whatever its source.
     */
    public static void notifyDeviceChanged(DeviceInf deviceInf) {
        if (deviceInf == null) {
            return;
        }

        if (deviceInf.getFrom() == DataFrom.DB) {
            updateDevice(deviceInf, false);
        }

        // A listener must not add or remove listeners of the same kind during its callback,
        // because changing a HashSet while it is being iterated throws
        // ConcurrentModificationException; this applies to every loop over these sets.
        for (DeviceChangeListener listener : deviceChangeListeners) {
            listener.onDeviceChanged(deviceInf);
        }
    }




    private static HashSet<NewDeviceDiscoverListener> newDeviceListeners = new HashSet<>();

    /**
     * Replay happens only for a newly added listener when a manager is set; a duplicate add
     * returns false and replays nothing.
     */
    public static boolean addNewDeviceListener(NewDeviceDiscoverListener listener) {
        boolean add = newDeviceListeners.add(listener);
        if (add && deviceListManager != null) {
            for (DeviceInf device : deviceListManager.getDevices()) {
                listener.onNewDeviceDiscover(device);
            }
        }
        return add;
    }

    public static boolean removeNewDeviceListener(NewDeviceDiscoverListener listener) {
        return newDeviceListeners.remove(listener);
    }



    /**
     * Only informs listeners; the manager's list is not touched.
     */
    public static void notifyNewDevice(DeviceInf deviceInf) {
        if (deviceInf == null) {
            return;
        }


        for (NewDeviceDiscoverListener listener : newDeviceListeners) {
            listener.onNewDeviceDiscover(deviceInf);
        }
    }



    private static HashSet<DeviceInfListener> deviceInfListeners = new HashSet<>();

    public static boolean addDeviceInfListener(DeviceInfListener listener) {
        return deviceInfListeners.add(listener);
    }

    public static boolean removeDeviceInfListener(DeviceInfListener listener) {
        return deviceInfListeners.remove(listener);
    }


    /**
     * Goes through the private dispatcher with no null check, so listeners may receive null.
     */
    public static void dispatchDeviceInfChange(final DeviceInf deviceInf) {
        deviceInfDispatcher.onDeviceInfChanged(deviceInf);
    }

    /**
     * The dispatcher is not in deviceInfListeners, so its loop never calls itself.
     */
    private static DeviceInfListener deviceInfDispatcher = new DeviceInfListener() {
        @Override
        public void onDeviceInfChanged(DeviceInf device) {
            for (DeviceInfListener listener : deviceInfListeners) {
                listener.onDeviceInfChanged(device);
            }
        }
    };




    private static HashSet<DeviceEventListener> deviceEventListeners = new HashSet<>();

    public static boolean addDeviceEventListener(DeviceEventListener listener) {
        return deviceEventListeners.add(listener);
    }

    public static boolean removeDeviceEventListener(DeviceEventListener listener) {
        return deviceEventListeners.remove(listener);
    }

    public static void dispatchDeviceEvent(DeviceInf deviceInf) {
        deviceEventDispatcher.onDeviceEvent(deviceInf);
    }


    /**
     * Same fan-out pattern as the device info dispatcher, with no null check.
     */
    private static DeviceEventListener deviceEventDispatcher = (new DeviceEventListener() {
        @Override
        public void onDeviceEvent(DeviceInf deviceInf) {
            for (DeviceEventListener listener : deviceEventListeners) {
                listener.onDeviceEvent(deviceInf);
            }
        }
    });





    private static HashSet<TransmitListener> transmitListeners = new HashSet<>();


    public static boolean addTransmitListener(TransmitListener listener) {
        return transmitListeners.add(listener);
    }

    public static boolean removeTransmitListener(TransmitListener listener) {
        return transmitListeners.remove(listener);
    }

    /**
     * Passes the value on unchecked, so a null transmit reaches every listener.
     */
    public static void dispatchTransmit(final DeviceTransmit t) {
        transmitDispatcher.onTransmit(t);
    }

    private static TransmitListener transmitDispatcher = new TransmitListener() {
        @Override
        public void onTransmit(DeviceTransmit transmit) {
            for (TransmitListener listener : transmitListeners) {
                listener.onTransmit(transmit);
            }
        }
    };





    /**
     * The provider and the manager are separate; the provider is only read and reloaded here.
     */
    private static DeviceListProvider deviceListProvider;

    private static DeviceListManager deviceListManager;


    public static void setDeviceListProvider(DeviceListProvider deviceListProvider) {
        UpdatorManager.deviceListProvider = deviceListProvider;
    }

    /**
     * Returns null, not an empty list, when no provider is set.
     */
    public static List<DeviceInf> getProvidedDevices() {
        if (deviceListProvider == null) {

            return  null;
        }
        return deviceListProvider.getDevices();
    }

    public static void reloadProvidedDevices() {
        if (deviceListProvider != null) {
            deviceListProvider.reload();
        }
    }

    /**
     * Every managed device goes to every new-device listener, device by device, so a listener
     * added earlier hears about the devices again here. With listeners registered, a null argument
     * throws NullPointerException.
     */
    public static void setDeviceListManager(DeviceListManager deviceListManager) {
        UpdatorManager.deviceListManager = deviceListManager;

        if (newDeviceListeners.size() > 0) {
            for (DeviceInf device : deviceListManager.getDevices()) {
                for (NewDeviceDiscoverListener listener : newDeviceListeners) {
                    listener.onNewDeviceDiscover(device);
                }
            }
        }
    }

    public static DeviceListManager getDeviceListManager() {
        return deviceListManager;
    }

    public static List<DeviceInf> getManagedDevices() {
        if (deviceListManager == null) {

            return null;
        }
        return deviceListManager.getDevices();
    }

    /**
     * True means only that a manager received the call, not that the update succeeded.
     */
    public static boolean updateDevice(DeviceInf deviceInf, boolean saveFlag) {
        if (deviceListManager == null) {

            return false;
        }
        deviceListManager.updateDevice(deviceInf, saveFlag);
        return true;
    }

    public static boolean refreshManagedDevices() {
        if (deviceListManager == null) {
       return false;
        }
        deviceListManager.refresh();
        return true;
    }


    /**
     * Uses the same DB-only filter as notifyDeviceChanged, but with saveFlag true and without
     * telling any listeners.
     */
    public static void refreshDeviceFromDb(DeviceInf deviceInf) {
        if (deviceInf == null) {
            return;
        }

        if (deviceInf.getFrom() == DataFrom.DB) {
            updateDevice(deviceInf, true);
        }
    }


    public static AccountStore getAccountStore() {
        return accountStore;
    }

    /**
     * For each sync listener, a stored account is delivered with saveFlag true, and a missing one
     * causes deleteAccount for that type. A null store with listeners registered throws
     * NullPointerException.
     */
    public static void setAccountStore(AccountStore accountStore) {
        UpdatorManager.accountStore = accountStore;
        for (AccountSyncListener listener : syncListeners) {
            Account account = accountStore.loadAccount(listener.getAccountType());
            if (account == null) {
                accountStore.deleteAccount(listener.getAccountType());
            } else {
                listener.onAccountUpdated(account, true);
            }
        }
    }

    /**
     * Replays only for a newly added listener while a store is set.
     */
    public static void addSyncListener(AccountSyncListener listener) {
        if (syncListeners.add(listener) && accountStore != null) {
            Account account = accountStore.loadAccount(listener.getAccountType());
            if (account == null) {
                accountStore.deleteAccount(listener.getAccountType());
            } else {
                listener.onAccountUpdated(account, true);
            }
        }
    }

    public static void removeSyncListener(AccountSyncListener listener) {
        syncListeners.remove(listener);
    }

    /**
     * Delivers only to listeners whose type equals the account's type, so a listener whose type is
     * null never matches. The store is not written.
     */
    public static void notifyAccountChanged(Account account, boolean isSave) {
        if (account == null || account.getAccoutType() == null) {
            return;
        }

        for (AccountSyncListener listener : syncListeners) {
            if (account.getAccoutType().equals(listener.getAccountType())) {
                listener.onAccountUpdated(account, isSave);
            }
        }
    }

    /**
     * Returns null both when no store is set and when the store has no account of that type.
     */
    public static Account getAccount(String accoutType) {
        if (accountStore == null) {
            return null;
        }

        return accountStore.loadAccount(accoutType);
    }

    public static void removeAccount(Account account) {
        if (accountStore == null) {
            return;
        }

        accountStore.removeAccount(account);
    }

    public static boolean deleteAccount(String accoutType) {
        if (accountStore == null) {
            return false;
        }

        return accountStore.deleteAccount(accoutType);
    }

    public static boolean saveAccount(Account account) {
        if (accountStore == null) {
            return false;
        }

        return accountStore.saveAccount(account);
    }
}
