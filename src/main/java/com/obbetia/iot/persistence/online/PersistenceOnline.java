/*
 * Keeps the list of devices bound to the logged-in account by fetching it from the server and
 * rebuilding it from each reply. Refresh triggers include login, the network coming back, a push
 * frame with code 0 to 5, a successful bind or unbind, and canSync. Each trigger calls load, which
 * collapses queued requests into one main-thread message 500 ms later. That message posts the user
 * id to user/getinfo, and DeviceListCallback either replaces items with the decoded devices or
 * schedules retries. Adds and deletes go to HttpBinder, whose results reach listeners through
 * operationCallback. refreshPending, guarded by refreshLock, marks a canSync request so that its
 * outcome is reported as GetList.
 */
package com.obbetia.iot.persistence.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.core.AuthGetter;
import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.iot.bind.BindCallback;
import com.obbetia.iot.bind.HttpBinder;
import com.obbetia.iot.base.ResponseTypeOneListener;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.persistence.AbstractListPersistence;
import com.obbetia.iot.updator.FrameSender;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.persistence.BatchPersistenceListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.persistence.PersistenceMode;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.NetworkListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersistenceOnline extends AbstractListPersistence<DeviceInf> {
    private static final String USER_INFO_PATH = "user/getinfo";
    /**
     * Caps the MSG_RETRY refreshes that follow failed list requests made while no canSync is
     * pending.
     */
    private static final int MAX_RETRY_TIMES = 5;
    private final Context context;
    private Handler handler;
    private DeviceListCallback listCallback;
    private HttpBinder deviceManager;
    private AccountHttpClient netClient;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_RETRY = 2;
    /**
     * Set by the first getInstance call. The callbacks pass it as the source of every onOperate
     * event.
     */
    private static PersistenceOnline instance = null;
    public static final String VENDOR_NAME = "obbetia";


    private Object refreshLock = new Object();
    /**
     * True from canSync until the next list reply, whether success or failure. Only that reply
     * reports GetList to listeners, and it queues no automatic retry.
     */
    private boolean refreshPending = false;
    /**
     * Counts failed attempts since the last load made without a pending canSync, or since the last
     * successful reply.
     */
    private int retryCount = 0;

    /**
     * Reports a bind as Add and an unbind as Delete to every listener, passing HttpBinder's error
     * code through. Only a success reloads the list, so the server's view then replaces the local
     * one.
     */
    private BindCallback operationCallback = new BindCallback() {
        @Override
        public void onBindResult(DeviceInf dev, boolean bind, boolean success, int errorCode) {
            if (success) {
                if (bind) {
                    for (BatchPersistenceListener<DeviceInf> l : listeners) {
                        l.onOperate(instance, POperateType.Add, dev, true, errorCode);
                    }
                    load();
                } else {
                    for (BatchPersistenceListener<DeviceInf> l : listeners) {
                        l.onOperate(instance, POperateType.Delete, dev, true, errorCode);
                    }
                    load();
                }
            } else {
                if (bind) {
                    for (BatchPersistenceListener<DeviceInf> l : listeners) {
                        l.onOperate(instance, POperateType.Add, dev, false, errorCode);
                    }
                } else {
                    for (BatchPersistenceListener<DeviceInf> l : listeners) {
                        l.onOperate(instance, POperateType.Delete, dev, false, errorCode);
                    }
                }
            }
        }
    };
    /**
     * Reloads when connectivity returns. A disconnect changes nothing.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetwork(boolean connected, int netType) {
            if (connected) {
                load();
            }
        }
    };

    private PersistenceOnline(Context context) {
        this.context = context;
        persistenceMode = PersistenceMode.Online;
        // Bound to the main looper, so every scheduled refreshList runs on the main thread. Both
        // message kinds make the same request.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH || msg.what == MSG_RETRY)
                    refreshList();
            }
        };

        listCallback = new DeviceListCallback();

        this.syncEnabled = false;
        // Every login triggers load, so the list is fetched again for the account that logged in.
        netClient = new AccountHttpClient(this.context) {
            @Override
            protected void onLogin() {
                load();
            }

        };
        netClient.attach();
        netClient.refreshAccount();
        deviceManager = new HttpBinder(context);
        deviceManager.setClient(netClient);
        ensureLoaded();
        // Treats each incoming frame as JSON text. A code from 0 to 5 reloads the list and returns
        // true, while other codes, a missing code or a parse error return false.
        UpdatorManager.addFrameSender(new FrameSender() {
            @Override
            public boolean send(String cmd, byte[] data) {
                try {
                    String content = new String(data);
                    Logger.i("onPush: " + content);
                    Response2 pushResponse = (new Gson()).fromJson(content, Response2.class);
                    if (pushResponse.code != null && pushResponse.code >= 0 && pushResponse.code < 6) {
                        load();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        AndroidUtils.addNetworkListener(this.context, networkListener);
    }

    /**
     * Only the first call's context is kept. Later calls return the same object whatever context
     * they pass.
     */
    public static PersistenceOnline getInstance(Context context) {
        if (instance == null) {
            instance = new PersistenceOnline(context);
        }
        return instance;
    }

    /**
     * Builds {"id":"<uid>"} from the account id and posts it to user/getinfo, with the reply going
     * to listCallback. It returns false without a request when there is no client or uid, and
     * otherwise returns whatever postRaw returns.
     */
    private boolean refreshList() {
        if (netClient != null && netClient.getUid() != null) {
            Logger.i("PersistenceOnline refreshList " + netClient.getUid());
            String content = "{\"id\":\"" + netClient.getUid() + "\"}";
            return netClient.postRaw(USER_INFO_PATH, content, listCallback);
        } else
            Logger.e("PersistenceOnline refreshList mUID == nul");
        return false;
    }

    @Override
    public boolean canSync() {
        // The flag is set before load, so load keeps retryCount and the next reply, success or
        // failure, is reported to listeners as GetList. The method returns true whatever that
        // request later does.
        synchronized (refreshLock) {
            refreshPending = true;
        }
        load();
        return true;
    }

    @Override
    protected boolean updateRemote(DeviceInf item) {
        return onUpdate(item);
    }


    /**
     * Makes no server call. Listeners hear a successful Update with code 0, yet updateRemote
     * receives false.
     */
    protected boolean onUpdate(DeviceInf item) {
        Logger.i("PersistenceOnline onUpdate do nothing");
        for (BatchPersistenceListener<DeviceInf> l : listeners) {
            l.onOperate(instance, POperateType.Update, (DeviceInf) item, true, 0);
        }
        return false;
    }

    @Override
    protected void load() {
        // Calls made within 500 ms replace the queued message, so a burst of triggers yields one
        // request. retryCount resets only when no canSync is pending.
        if (!refreshPending)
            retryCount = 0;
        handler.removeMessages(MSG_REFRESH);
        // Removing MSG_RETRY as well means a queued retry is replaced by this fresh request rather
        // than running alongside it.
        handler.removeMessages(MSG_RETRY);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
    }

    @Override
    protected void ensureLoaded() {

    }

    /**
     * Clearing the list (DeviceMixPersistence does at logout) forgets the copy held here; the
     * server keeps the account's bindings.
     */
    @Override
    protected void onDeleteAll() {
        items.clear();
        notifyListeners();
    }

    /**
     * Without a uid, listeners get an Add failure with code 16 and nothing is sent. Otherwise
     * HttpBinder binds the device and operationCallback reports the result.
     */
    protected void onAdd(DeviceInf pair) {
        if (netClient.getUid() == null) {
            Logger.e("PersistenceOnline onAdd mUID == nul");
            for (BatchPersistenceListener<DeviceInf> l : listeners) {
                l.onOperate(PersistenceOnline.this, POperateType.Add, pair, false, 16);
            }
        } else {
            Logger.i("PersistenceOnline onAdd");
            deviceManager.bind(pair, operationCallback);
        }
    }

    @Override
    protected void onListenersEmpty() {
    }

    @Override
    protected void onItemAdded(DeviceInf item) {
        onAdd(item);
    }

    @Override
    protected void onItemDeleted(Object item) {
        // Uses the same uid check and code 16 as onAdd.
        if (netClient.getUid() == null) {
            Logger.e("PersistenceOnline onDelete mUID == nul");
            for (BatchPersistenceListener l : listeners) {
                l.onOperate(PersistenceOnline.this, POperateType.Delete, item, false, 16);
            }
        } else {
            Logger.i("PersistenceOnline onDelete");
            // An item that is an AuthGetter but not a DeviceInf is logged and dropped without any
            // listener event.
            if (!DeviceInf.class.isAssignableFrom(item.getClass()) && AuthGetter.class.isAssignableFrom(item.getClass())) {
                Logger.e("PersistenceOnline onDelete not support " + item.getClass().getSimpleName());
                return;
            }
            deviceManager.unbind((DeviceInf) item, operationCallback);
        }
    }

    /**
     * onSuccess casts the reply data to List<Datum>, which matches this type handed out by
     * getType.
     */
    private Type listType = new TypeToken<ApiResponse<List<Datum>>>() {}.getType();

    /**
     * Receives each user/getinfo reply and turns it into the item list or into retry scheduling,
     * reading and clearing refreshPending under refreshLock.
     */
    private class DeviceListCallback extends ResponseTypeOneListener {

        @Override
        public void onSuccess(Object data, ApiResponse response) {
            handleDeviceList((List<Datum>) data, response);
        }

        @Override
        public void onFail(int errorCode, String shortMessage) {
            // With a canSync pending, the failure is reported once as GetList and no retry is
            // queued. Otherwise a retry is queued 500 ms later while retryCount is below 5.
            // Failures seen at counts 0 through 4 each queue one retry, so at most five retries
            // follow a single load.
            boolean callback;
            Logger.i("get DeviceList fail RefreshListCallbackFlag: " + refreshPending + " mRetryTimes:" + retryCount);
            synchronized (refreshLock) {
                if (refreshPending) {
                    refreshPending = false;
                    callback = true;
                } else {
                    callback = false;
                    //failed, retry
                    if (retryCount < MAX_RETRY_TIMES)
                        handler.sendEmptyMessageDelayed(MSG_RETRY, 500);
                    // Incremented even past the cap, so later failures queue nothing until load or
                    // a success resets it.
                    retryCount++;
                }
            }
            // Listeners are called after the lock is released.
            if (!callback) return;
            for (BatchPersistenceListener<DeviceInf> pl : listeners) {
                pl.onOperate(instance, POperateType.GetList, null, false, errorCode);
            }
        }

        @Override
        public Type getType() {
            return listType;
        }

        public void handleDeviceList(List<Datum> devices, ApiResponse<List<Datum>> response) {
            Logger.i("PersistenceOnline ok");
            // Resetting here ends any retry chain, and removing MSG_RETRY drops a retry that is
            // already queued.
            retryCount = 0;
            handler.removeMessages(MSG_RETRY);
            boolean callback;
            synchronized (refreshLock) {
                if (refreshPending) {
                    refreshPending = false;
                    callback = true;
                } else {
                    callback = false;
                }
            }
            List<DeviceInf> cloudDevices = new ArrayList<>();
            Logger.i("PersistenceOnline list size " + devices.size());
            for (Datum datum : devices) {
                Logger.i(datum);
                Info info = datum.getInfo();
                DeviceBuilder db = DeviceBuilder.newBuilder();
                db.name(info.getNick());
                db.type(info.getType());
                db.key(info.getKey());
                db.model(info.getModel());
                db.uid(datum.getDeviceId());
                db.storeFrom(2);

                // Channels starting with "obbetia" get protocol 5.
                if (info.getChannel().startsWith(VENDOR_NAME)) {
                    db.protocol(5);
                }

                Integer target_type = TARGET_TYPE.String2ID(info.getType());
                // && binds tighter than ||. So subtype "-1" gives wan null for any type, and ""
                // gives null only for an air conditioner or water purifier. A device of another
                // type with subtype "" gets wan 4.
                if ("".equals(info.getSubtype()) &&
                        (target_type == TARGET_TYPE.AIR_CONDITIONER.getId()
                                || target_type == TARGET_TYPE.WATER_PURIFIER.getId())
                        || "-1".equals(info.getSubtype())) {
                    db.wan(null);
                } else {
                    db.wan(4);
                }
                // Bit 1 is always set, bit 2 is set when au equals FAU, and bit 4 is set when
                // sharenum is above 0. For example, au "fau" with sharenum 3 gives 1|2|4 = 7, and
                // au "tau" with sharenum 0 gives 1.
                int auth = 0;
                if (Datum.FAU.equals(datum.getAu())) {
                    auth |= 2;
                }
                auth |= 1;
                if (datum.getShareNum() > 0) {
                    auth |= 4;
                }
                Logger.i("authFlag:" + auth);
                db.auth(auth);
                db.from(DataFrom.Online);

                DeviceInf dev = db.build();
                if (dev.getStoreFrom() == null || dev.getStoreFrom() == 1) {
                    Logger.e("");
                }
                cloudDevices.add(dev);
            }
            // The whole list is replaced, not merged, so devices missing from the reply disappear
            // locally. Listeners see the new list before the GetList result.
            items.clear();
            items.addAll(cloudDevices);
            notifyListeners();
            Logger.i("PersistenceOnline ok needCallback:" + callback);
            if (callback) {
                for (BatchPersistenceListener<DeviceInf> pl : listeners) {
                    pl.onOperate(instance, POperateType.GetList, null, true, 0);
                }
            }
        }
    }
}
