/*
 * Device store built on MixPersistence that joins two persistences, named by class in the
 * constructor, and decides per device which side may hold it. The overridden hooks route by device
 * kind: a DeviceTransmitSky with a bound auth flag is kept out of local storage, and only
 * DeviceTransmitSky devices with a non-null auth flag are accepted online. Records whose
 * store-from is 2 get their own handling on logout, when missing online and in local deletion
 * checks. One instance is created lazily and also listens for account changes.
 */
package com.obbetia.device;

import android.content.Context;

import com.obbetia.core.Account;
import com.obbetia.core.AccountType;
import com.obbetia.core.AuthFlag;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.iot.persistence.AbstractListPersistence;
import com.obbetia.iot.persistence.MixPersistence;
import com.obbetia.iot.updator.AccountSyncListener;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceMixPersistence extends MixPersistence<DeviceInf> {
    private static DeviceMixPersistence instance;

    /**
     * When true, canStoreLocal and shouldDeleteLocal both return true without looking at the
     * device.
     */
    private boolean skipLocalStore = false;

    /**
     * 是否跳过本地存储
     */
    public boolean isSkipLocalStore() {
        return skipLocalStore;
    }

    /**
     * 设置是否跳过本地存储
     */
    public void setSkipLocalStore(boolean skipLocalStore) {
        this.skipLocalStore = skipLocalStore;
    }

    private DeviceMixPersistence(Context context) {
        super(context);
        String dbPersistence = "com.obbetia.iot.persistence.db.DeviceDBDao";
        String onlinePersistence = "com.obbetia.iot.persistence.online.PersistenceOnline";
        this.context = context;
        initPersistences(new String[]{dbPersistence, onlinePersistence});
        UpdatorManager.addSyncListener(new AccountSyncListener() {
            @Override
            public void onAccountUpdated(Account acct, boolean login) {
                // Only a logout acts here: the online store is emptied, then local records with
                // store-from 2 are removed; a login does nothing.
                if (!login) {
                    Logger.i("DeviceMixPersistence logout delete all online device");
                    AbstractListPersistence<DeviceInf> persistence = getOnlinePersistence();
                    if (persistence != null) {
                        persistence.deleteAll();
                    }

                    persistence = getLocalPersistence();
                    if (persistence != null) {
                        List<DeviceInf> localDatas = persistence.getDatas();
                        List<DeviceInf> cloudDatas = new ArrayList<DeviceInf>();
                        // store-from value 2 marks local copies of cloud devices
                        for (DeviceInf data : localDatas) {
                            if (data.getStoreFrom() != null && data.getStoreFrom().intValue() == 2) {
                                cloudDatas.add(data);
                            }
                        }
                        // Matches are collected first and deleted in a separate loop, so delete is
                        // never called while localDatas is being iterated.
                        for (DeviceInf data : cloudDatas) {
                            persistence.delete(data);
                        }
                    }
                }
            }

            @Override
            public String getAccountType() {
                return AccountType.MAIN.getName();
            }
        });
    }

    public static DeviceMixPersistence getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceMixPersistence(context);
        }
        return instance;
    }

    /**
     * Reached through removeLocal. Outcomes: store-from 2 is deleted locally; a DeviceTransmitSky
     * with a null auth flag is left alone; a bound one that is enabled is rewritten locally with
     * enable(false), while a bound disabled one is left as is; an unbound one is written to the
     * online store; any other type is only logged.
     */
    protected void onDataNotInOnline(DeviceInf device) {
        if (device.getStoreFrom() != null &&
                device.getStoreFrom().intValue() == 2) {
            localPersistence.delete(device);
            Logger.i("onDataNotInOnline cloud delete " + device.getDeviceName());
        } else if (device instanceof DeviceTransmitSky) {
            DeviceTransmitSky data = ((DeviceTransmitSky) device);
            if (data.getAuthFlag() == null) {
                return;
            }
            AuthFlag authFlag = AuthFlag.as(data.getAuthFlag());
            if (authFlag.isBind()) {
                if (data.isEnable()) {
                    DeviceInf newDevice = new DeviceBuilder(data).enable(false).build();
                    localPersistence.addOrUpdateData(newDevice);
                }
            } else {
                onlinePersistence.addOrUpdateData(device);
            }
        } else {
            Logger.i("onDataNotInOnline do nothing about " + device.getDeviceName() + " " + device.getClass().getSimpleName());
        }


    }

    /**
     * Returns true when there is no online persistence or skipLocalStore is set. Otherwise a bound
     * DeviceTransmitSky is refused, and everything else falls through to the superclass
     * canUseLocal rule.
     */
    protected boolean canStoreLocal(DeviceInf data) {
        if (onlinePersistence == null || skipLocalStore) {
            return true;
        }
        if (data instanceof DeviceTransmitSky) {
            AuthFlag flag = AuthFlag.as(((DeviceTransmitSky) data).getAuthFlag());
            if (flag.isBind()) {
                Logger.i("isCanStoreLocal is Bind not allow store local");
                return false;
            }
            Logger.i("isCanStoreLocal is not Bind allow store local");
        } else {
            Logger.i("isCanStoreLocal not DeviceTransmitSky can store local");
        }
        // Calls super.canUseLocal directly; calling this class's override would loop back into
        // canStoreLocal without end.
        return super.canUseLocal(data);
    }

    /**
     * Rather than removing outright, the local copy is handled case by case in onDataNotInOnline.
     */
    @Override
    protected void removeLocal(DeviceInf device) {
        onDataNotInOnline(device);
    }

    @Override
    protected boolean canUseLocal(DeviceInf data) {
        return canStoreLocal(data);
    }

    /**
     * skipLocalStore forces deletion; otherwise a DeviceInf with store-from 2 is kept, and any
     * other data follows the superclass rule.
     */
    @Override
    protected boolean shouldDeleteLocal(Object data) {
        if (skipLocalStore) {
            return true;
        }
        if (data instanceof DeviceInf) {
            Integer store = ((DeviceInf) data).getStoreFrom();
            if (store != null && store.intValue() == 2) {
                return false;
            }
        }
        return super.shouldDeleteLocal(data);
    }

    /**
     * Only a DeviceTransmitSky or subclass with a non-null auth flag qualifies; every other object
     * gets false.
     */
    @Override
    protected boolean canUseOnline(Object data) {
        boolean canUse = false;
        if (DeviceTransmitSky.class.isAssignableFrom(data.getClass())) {
            if (((DeviceTransmitSky) data).getAuthFlag() != null) {
                canUse = true;
            }
        }
        return canUse;
    }

    /**
     * Linear scan of getDatas() that returns the first UID match; a null or empty uid returns null
     * before scanning.
     */
    public DeviceInf findDeviceByUid(String uid) {
        if (uid == null || uid.equals("")) {
            return null;
        }
        List<DeviceInf> devices = getDatas();
        for (DeviceInf d : devices) {
            if (d.getDeviceUID().equals(uid)) {
                return d;
            }
        }
        return null;
    }

}
