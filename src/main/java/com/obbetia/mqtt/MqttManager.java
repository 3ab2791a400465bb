/*
 * Keeps one Paho MqttClient per broker URL in a static map and carries many per-device
 * MqttConnection objects over it. start() launches one background thread that keeps preparing and
 * connecting the client, publishes queued messages one at a time, drops disconnected connections,
 * and stops itself once no connections or listeners remain. connectionState (0 not prepared, 1
 * prepared, 2 to be released) is written by that thread, the network listener, account callbacks,
 * the Paho callback and setBroker; a value of 2 makes the next prepareClient tear down and rebuild
 * the client. With an account manager, connecting waits for an account, and messages on the user's
 * own topics are decoded and given to listeners, while other topics go to the connection that
 * claims them.
 */
package com.obbetia.mqtt;

import android.content.Context;

import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.transmit.MQTTServerListener;
import com.obbetia.transmit.mqtt.MqttAccount;
import com.obbetia.transmit.mqtt.MqttAccountListener;
import com.obbetia.transmit.mqtt.MqttAccountProvider;
import com.obbetia.transmit.mqtt.MqttClientInterface;
import com.obbetia.transmit.mqtt.MqttClientProvider;
import com.obbetia.transmit.mqtt.MqttConnection;
import com.obbetia.transmit.mqtt.MqttConnectionCallback;
import com.obbetia.transmit.mqtt.RunningStatus;
import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;
import com.obbetia.utils.NetworkListener;
import com.obbetia.utils.SkyEncypt;
import com.obbetia.utils.UID;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager extends ListenerManagerBase<MQTTServerListener> implements MqttClientInterface {
    
    /**
     * After a failed connect tryConnect sleeps retryInterval and then adds RETRY_STEP while below
     * this cap: 5000, 8000, 11000 … 44000, then 47000, where growth stops.
     */
    static final int OFFLINE_RETRY_INTERVAL = 45 * 1000;
    static final int NORMAL_RETRY_INTERVAL = 5 * 1000;
    static final int RETRY_STEP = 3 * 1000;

    public final static String DEFAULT_BROKER_URL = "tcp://conn.broker.example:12801";
    public final static String ACCOUNT_BROKER_URL = "tcp://conn.broker.example:12804";
    
    /**
     * Mutable keys into instances; getDefaultInstance reads them each time, so setBroker updates
     * them when it re-keys the instance that used them.
     */
    public static String defaultBroker = DEFAULT_BROKER_URL;
    public static String accountBroker = ACCOUNT_BROKER_URL;

    /**
     * Key passed to SkyEncypt.decode for payloads on the user's topics.
     */
    private final static String PAYLOAD_KEY = "YOUR_PAYLOAD_KEY";

    /**
     * Used by scheduleRetry: the account refresh deadline is now plus DEFAULT_DELAY_MS times the
     * attempt count, so 5 s, 10 s, 15 s, 20 s, 25 s; after the fifth attempt no deadline is set.
     */
    private final static int MAX_RETRY_COUNT = 5;
    private final static int DEFAULT_DELAY_MS = 5000;

    private static MqttAccountProvider accountManager;
    
    /**
     * One manager per broker URL; getOrCreateInstance adds entries and setBroker moves an instance
     * to its new key.
     */
    private static final Map<String, MqttManager> instances = new HashMap<String, MqttManager>();

    /**
     * Static, so shared by every instance: clientId is replaced whenever a new instance is
     * created, and lastSendTime spaces out sends across all instances.
     */
    private static int qos = 2;
    private static String clientId;
    private static long lastSendTime;

    private Context context;
    private MqttClient client;
    private MqttConnectOptions connectOptions;
    private int retryDelay = DEFAULT_DELAY_MS;
    /**
     * Null means no timed account refresh is pending; prepareClient refreshes once the current
     * time passes it.
     */
    private Long retryDeadline = null;
    private int retryCount = 0;
    private boolean networkOk = false;
    private int connectionState = 0;
    private boolean started; // 主线程控制
    private volatile boolean stopped; // 线程间通讯
    private Thread sendThread;
    
    private boolean needAccount = false;
    private MqttAccount account;
    private String uid, userTopicPrefix;
    
    /**
     * FIFO queue guarded by its own monitor; send adds from any thread and the loop thread removes
     * one entry per pass.
     */
    protected LinkedList<PendingMessage> pendingMessages = new LinkedList<PendingMessage>();

    private int sendInterval = 60; // 每条消息间隔60毫秒
    
    private String broker = defaultBroker;

    private MemoryPersistence persistence = new MemoryPersistence();

    /**
     * Guarded by synchronizing on the set itself; insertion order means messageArrived checks
     * older connections first.
     */
    private LinkedHashSet<MqttConnection> connections = new LinkedHashSet<MqttConnection>();

    /**
     * Begins stopped; no thread runs until start().
     */
    private MqttManager(Context context, String broker) {
        this.context = context;
        this.started = false;
        this.stopped = true;
        this.broker = broker;
    }
    
    @Override
    public String getBroker() {
        return broker;
    }
    
    @Override
    public boolean isNeedAccount() {
        return needAccount;
    }

    @Override
    public void setBroker(String broker) {
        // Does nothing for the same broker and refuses a broker another instance already owns; a
        // prepared client is marked for release so the loop reconnects to the new URL.
        if(!Utils.equals(broker, this.broker)) {
            if (instances.get(broker) != null) {
                Logger.e("already have broker:" + broker);
                return;
            }
            
            instances.remove(this.broker);
            // the default instance stays the one getDefaultInstance finds
            if (Utils.equals(this.broker, accountBroker)) {
                accountBroker = broker;
            } else if (Utils.equals(this.broker, defaultBroker)) {
                defaultBroker = broker;
            }
            this.broker = broker;
            instances.put(broker, this);
            if(connectionState == 1) {
                connectionState = 2; // disconnect mqtt
            }
        }
    }

    private NetworkListener networkListener = new NetworkListener() {

        @Override
        public void onNetwork(boolean isOK, int networkType) {
            // Coming back online resets the retry interval and interrupts the loop only if the
            // last known status was offline, cutting short its offline sleep; the first callback,
            // with no prior status, does not interrupt.
            networkOk = isOK;
            if (networkOk) {
                retryInterval = NORMAL_RETRY_INTERVAL;
                Logger.i("lastNetworkStatus: " + lastNetworkStatus);
                if (lastNetworkStatus != null && !lastNetworkStatus) {
                    Logger.i("thread.interrupt");
                    sendThread.interrupt();
                }
            } else {
                // Going offline marks the client for release, so a fresh one is built when the
                // network returns.
                connectionState = 2;
                retryInterval = OFFLINE_RETRY_INTERVAL;
            }
            lastNetworkStatus = networkOk;

            Logger.i("isNetworkOK: " + networkOk);
        }
    };
    /**
     * Passed to each MqttNodeTarget; prepareClient errors are only printed, so callers can get an
     * unconnected client or null.
     */
    private MqttClientProvider clientProvider = new MqttClientProvider() {

        @Override
        public MqttClient getClient() {
            try {
                prepareClient();
            } catch (MqttException e1) {
                e1.printStackTrace();
            }
            return client;
        }
    };
    private Runnable sendLoop = new Runnable() {

        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
            }
            Logger.i("mqtt client sendProccess started!");
            // Each pass tries to connect, sends at most one queued message, prunes connections,
            // then sleeps 50 ms; tryConnect may sleep much longer.
            while (!stopped) {
                if (tryConnect()) {
                    sendNextMessage();
                }
                removeDisconnected();
                boolean isClose = false;
                synchronized (connections) {
                    // With no device connections and no listeners the thread stops itself.
                    if(connections.size()==0&&mListeners.size()==0){
                        isClose = true;
                    }
                }
                if(isClose){
                    // stop sets stopped, so the loop ends after this pass and releases the client
                    // below.
                    stop();
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e1) {
                    // Not break the loop when interrupted
                }
            }
            releaseClient();
            Logger.i("mqtt client sendProccess end!");
        }
    };
    /**
     * Plain fields shared between the loop thread and callbacks without locking.
     */
    Boolean lastNetworkStatus = null;
    Boolean lastConnectedStatus = null;
    boolean connecting = false;
    int retryInterval = NORMAL_RETRY_INTERVAL;
    MqttCallback mqttCallback = new MqttCallback() {

        public void connectionLost(Throwable cause) {
            // Marks the client for release so the next prepareClient rebuilds it, then tells
            // listeners the broker is down.
            connectionState = 2;
            notifyConnectionChange(false);
            Logger.e(cause.getMessage());
            cause.printStackTrace();
        }

        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Logger.i("messageArrived: " + topic);
            try {
                byte[] data;
                // Topics under the logged-in user's prefix are decoded, trimmed and handed first
                // to UpdatorManager; listeners see the data only when sendFrame returns false.
                if(userTopicPrefix!=null&&topic.startsWith(userTopicPrefix)) {
                    // 如果用户登陆的话，开始处理用户数据
                    data = SkyEncypt.decode(message.getPayload(), PAYLOAD_KEY);
                    String dataStr = new String(data).trim();
                    Logger.i("data:" + dataStr);
                    
                    data = dataStr.getBytes();
                    if(data==null){
                        Logger.e("data == null decode error");
                        return;
                    }
                    if(UpdatorManager.sendFrame(topic, data))
                        return;
                    
                    for(MQTTServerListener listener:mListeners)
                        listener.onUserData(topic, data, message.isRetained());
                    
                    return;
                }
                
                // Any other topic goes to the first connection whose subscribe2 accepts it;
                // unmatched topics are logged and dropped.
                MqttConnection targetConn=null;
                synchronized (connections) {
                    for(MqttConnection conn : connections){
                        if(conn.subscribe2(topic)){
                            targetConn=conn;
                            break;
                        }
                    }
                }
                if(targetConn==null){
                    Logger.e("topic error can't find target");
                    return;
                }
                targetConn.publish2(topic, message);
                
            } catch (Exception e) {
                // Every failure is caught here, so one bad message does not propagate back into
                // the Paho client.
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    /**
     * A queued payload together with the connection that should publish it.
     */
    class PendingMessage {
        Object payload;
        MqttConnection connection;
        
        public PendingMessage(MqttConnection conn, Object payload) {
            this.connection = conn;
            this.payload = payload;
        }
        
    }

    public MqttConnection connect(String deviceUID, MqttConnectionCallback callback) {

        // An empty or null UID or a null callback raises a RuntimeException.
        if (deviceUID == null || deviceUID.equals("") || callback == null)
            throw new RuntimeException("error param");

        MqttConnection conn = null;
        
        synchronized (connections) {
            for(MqttConnection connection:connections) {
                if(connection.getClientId().equals(deviceUID)) {
                    conn = connection;
                    break;
                }
            }
        }
        
        if (conn != null) {
            // An existing connection with this client id is reused; it is reconnected only when
            // disconnecting or disconnected, and returned unchanged in any other state.
            if(conn.getStatus()==RunningStatus.TO_DISCONNECT||conn.getStatus()==RunningStatus.DISCONNECTTED)
                conn.connect();
            return conn;
        }
        
        // A new connection is stamped with the current time, connected, added to the set, and the
        // send thread is started if needed.
        conn = new MqttNodeTarget(clientProvider, deviceUID, callback);
        conn.setTimeout(System.currentTimeMillis());
        conn.connect();
        synchronized (connections) {
            connections.add(conn);
        }
        start();
        return conn;
    }

    public void disconnect(MqttConnection connection) {
        boolean connExisted = false;
        synchronized (connections) {
            connExisted = connections.contains(connection);
        }
        // Connections not in the set, including ones already pruned by removeDisconnected, are
        // ignored.
        if (connection == null || !connExisted)
            return;
        connection.disconnect();
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    @Override
    public boolean isBrokerConnect() {
        if(client==null)
            return false;
        return client.isConnected();
    }

    /**
     * Loads the account manager by class name and caches it; a null result is not cached, so each
     * call looks it up again.
     */
    static MqttAccountProvider getAccountManager(Context context) {
        if (accountManager != null)
            return accountManager;
        accountManager = (MqttAccountProvider) Utils.getInstance(context, "com.obbetia.mqtt.MqttAccountManager");
        return accountManager;
    }

    @Override
    protected boolean onListened() {
        Logger.i("mqttClient onListened ");
        // start may only request an account and return without starting the thread.
        start();
        return true;
    }
    
    private void removeDisconnected() {
        // The set is copied under the lock so setRetryInterval and status checks run without
        // holding it; every connection gets the current time, and DISCONNECTTED ones are removed
        // afterwards.
        double currentMills = System.currentTimeMillis();
        ArrayList<MqttConnection> disconnectedConns = new ArrayList<MqttConnection>();
        ArrayList<MqttConnection> connCloneList = null;
        synchronized (connections) {
            connCloneList = new ArrayList<MqttConnection>(connections);
        }
        for (MqttConnection conn : connCloneList) {
            conn.setRetryInterval(currentMills);
            if (conn.getStatus() == RunningStatus.DISCONNECTTED){
                disconnectedConns.add(conn);
            }
        }
        synchronized (connections) {
            for(MqttConnection connection:disconnectedConns) {
                connections.remove(connection);
            }
        }
    }

    public static MqttManager getDefaultInstance(Context context) {
        if (!MqttManager.hasAccountManager(context)) {
            return MqttManager.getOrCreateInstance(context, defaultBroker, false);
        }
        return MqttManager.getOrCreateInstance(context, accountBroker, true);
    }

    /**
     * A null broker falls back to accountBroker; needAccount takes effect only when the instance
     * is created, and later calls return the existing one unchanged.
     */
    public static synchronized MqttManager getOrCreateInstance(Context context, String broker, boolean needAccount) {
        if(broker==null)
            broker = accountBroker;
        MqttManager mqttClient = instances.get(broker);
        if (mqttClient == null) {
            clientId = UID.getUUID(context);
            mqttClient = new MqttManager(context, broker);
            if(needAccount) {
                mqttClient.needAccount = needAccount;
                mqttClient.initAccountManager();
            }
            instances.put(broker, mqttClient);
        }
        return mqttClient;
    }

    private boolean prepareClient() throws MqttException {
        // State 1 means the client is already built, so nothing is redone.
        if(connectionState==1) { //PREPARED
            return true;
        }
        
        if(connectionState==2) {
            // Releasing the client resets state to 0, so the code below builds a new one.
            releaseClient();
            // the subscriptions went with the old connection: the next connect makes them again
            notifyConnectionChange(false);
        }
        
        // 如果没有帐号，就获取帐号
        if (needAccount && accountManager != null && this.account == null) {
            // Without an account nothing is built; the account is refreshed once the deadline set
            // by scheduleRetry has passed, and the deadline is then cleared.
            if (this.retryDeadline != null && System.currentTimeMillis() > this.retryDeadline) {
                this.retryDeadline = null;
                accountManager.refreshAccount();
            }
            return false;
        }
        Logger.i("new MqttAsyncClient clientId:" + clientId);
        client = new MqttClient(broker, clientId, persistence);

        this.connectOptions = new MqttConnectOptions();
        this.connectOptions.setCleanSession(true);
        // Automatic reconnect is off because the loop itself reconnects through connectionState.
        this.connectOptions.setAutomaticReconnect(false);
        this.connectOptions.setConnectionTimeout(20);
        this.connectOptions.setKeepAliveInterval(15);

        // 帐号
        if (account != null) {
            Logger.i("mqtt account:" + this.account.getUserName());

            this.connectOptions.setUserName(this.account.getUserName());
            this.connectOptions.setPassword(this.account.getPassword().toCharArray());
        }
        
        client.setCallback(mqttCallback);
        
        // connecting is reset so tryConnect issues a connect on this new client.
        connecting = false;
        connectionState = 1;
        
        return true;
    }

    private void scheduleRetry() {
        // Offline failures schedule nothing; e.g. the third failure online sets the deadline to
        // now plus 15000 ms.
        if (!networkOk)
            return;
        if(retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            // 递增式
            this.retryDeadline = System.currentTimeMillis() + retryDelay * this.retryCount;
        } else {
            this.retryDeadline = null;
        }
    }

    public static boolean hasAccountManager(Context context) {
        return getAccountManager(context) != null;
    }

    private boolean initAccountManager() {

        if (!hasAccountManager(context)) {
            return false;
        }

        // Account results and login changes are applied through this listener for the lifetime of
        // the shared account manager.
        accountManager.addListener(new MqttAccountListener() {
            
            @Override
            public void onAccountResult(boolean ok, MqttAccount res) {

                if (ok && res != null) {

                    retryDeadline = null;

                    // 如果帐号相同那么不要更新啊
                    if (account == null || !res.getUserName().equals(account.getUserName()) || !res.getPassword().equals(account.getPassword())) {
                        account = res;
                        // A new or changed account marks the client for release so the loop
                        // rebuilds it with the new credentials.
                        connectionState = 2; // disconnect mqtt
                        Logger.i("need update mqtt account");
                        start();
                    }

                } else {
                    // A failed result only schedules a timed retry while no account is held at
                    // all.
                    if (account == null) {
                        scheduleRetry();
                    }
                }

            }
            
            @Override
            public void onAccountFailure(boolean isLogin, String uid) {
                Logger.i("mqttClient onLoginStatus isLogin:" + isLogin + " uid:" + uid);
                if(isLogin) {
                    if(!Utils.equals(uid, MqttManager.this.uid)) {
                        MqttManager.this.uid = uid;
                        if(MqttManager.this.uid!=null) {
                            MqttManager.this.userTopicPrefix = "users/" + MqttManager.this.uid + "/";
                            start();
                        } else {
                            MqttManager.this.userTopicPrefix = null;
                        }
                    }
                } else {
                    MqttManager.this.uid = null;
                    MqttManager.this.userTopicPrefix = null;
                    Logger.e("logout stop mqtt");
                    stop();
                }
            }
            
        });

        // Takes any account the manager already holds; without one a refresh is requested.
        account = accountManager.getAccount();

        if (account == null) {
            Logger.i("mqtt account == null, require");
            accountManager.refreshAccount();
        } else {
            Logger.i("mqtt account saved");
        }

        Logger.i("mqttAccountGetter init OK");
        return true;
    }

    private synchronized void start() {
        Logger.i("mqtt start " + started);
        // Without an account no thread starts; a known UID resets the retry count, a refresh is
        // requested, and onAccountResult calls start again once the account arrives.
        if (needAccount && accountManager != null && this.account == null) {
            Logger.e("mqtt account not get,wait for got");
            
            if(uid==null && accountManager!=null) {
                this.uid = accountManager.getToken();
            }

            if (this.uid != null) {
                if(retryCount!=0)
                    retryCount = 0;
            } else {
                Logger.e("user not login!!!");
            }

            accountManager.refreshAccount();

            return;
        }

        // The thread and network listener are created once per started period; later calls do
        // nothing until stop.
        if (started == false) {
            this.stopped = false;
            this.started = true;
            Logger.i("mqtt start Thread sendProccess " + this);
            this.sendThread = new Thread(sendLoop);
            this.sendThread.start();
            AndroidUtils.addNetworkListener(context, networkListener);
            // Set after the thread starts; the loop's first 100 ms sleep lets this finish before
            // it checks the network.
            networkOk = AndroidUtils.checkNetwork(context);
        }
    }

    private synchronized void stop() {
        Logger.i("mqtt stop " + started);
        // The loop thread releases the client itself when it sees stopped, so only the flag, the
        // interrupt and the listeners are handled here.
        if (this.started == true) {
            this.stopped = true;
            this.sendThread.interrupt();
            this.sendThread = null;
            this.started = false;
            notifyConnectionChange(false);
            
            AndroidUtils.removeNetworkListener(context, networkListener);
        }
    }

    protected void publish(PendingMessage message) {
        Logger.i("Publishing message");
        
        if(message.connection==null||message.payload==null)
            return;
        
        byte[] payload = null;
        
        // Only byte[] payloads are carried into the MqttMessage; every message goes out at the
        // static QoS.
        if(message.payload.getClass().equals(byte[].class))
            payload=(byte[]) message.payload;
        MqttMessage mqttMessage = new MqttMessage(payload);
        mqttMessage.setQos(qos);
        message.connection.publishMessage(mqttMessage);
    }

    protected boolean tryConnect() {
        try {
            // Offline, the loop just sleeps the current retry interval, 5 s or 45 s, and reports
            // not connected.
            if (!networkOk) {
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    // Don't Break loop when interrupted
                }
                return false;
            }

            if (prepareClient()) {
                if (!connecting) {
                    Logger.i("Connecting to broker: " + broker);
                    // Paho's MqttClient.connect blocks up to the 20-second connect timeout; if it
                    // throws, connecting stays false and the next pass tries again.
                    client.connect(connectOptions);
                    // Stays true until the client is released, so later passes only poll
                    // isConnected.
                    connecting = true;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                }
                
                boolean conned = client.isConnected();
                
                notifyConnectionChange(conned);

                return conned;
            }

            // prepareClient returning false means an account is still awaited; a one-second wait
            // keeps the loop from spinning.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            return false;
        } catch (MqttException e) {
            // Something went wrong e.g. connection timeout or firewall
            // problems
            e.printStackTrace();

            Logger.e("connect broker server fail: " + e.getReasonCode() + " " + e.getMessage());

            notifyConnectionChange(false);

            try {
                Thread.sleep(retryInterval);
                if(retryInterval < OFFLINE_RETRY_INTERVAL) {
                    retryInterval += RETRY_STEP;
                }
            } catch (InterruptedException e2) {
            }
        }
        return false;
    }

    protected void releaseClient() {
        // An unprepared client needs no release.
        if(connectionState==0) {
            return;
        }
        if (client == null) {
            connectionState = 0; //NOT_PREPARED
            connecting = false;
            return;
        }
        Logger.e("release broker Disconnected");
        try {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            try {
                client.close();
            } catch (Exception e) {
            }
        } finally {
            // Always back to state 0 with connecting cleared, even if disconnect or close failed,
            // so prepareClient builds a new client.
            connecting = false;
            Logger.i("closed");
            connectionState = 0;
        }
    }

    @Override
    public void send(MqttConnection connection, Object payload) {
        // Sending starts the thread if needed, but messages are dropped while the broker client is
        // not connected.
        if(!started) {
            start();
        }
        
        if(client == null || !client.isConnected()){
            Logger.e("send error,not connect");
            return;
        }
        
        synchronized (pendingMessages) {
            pendingMessages.add(new PendingMessage(connection, payload));
        }
    }
    
    private void notifyConnectionChange(boolean conned) {
        // Acts only on a change from the last reported status; it starts null, so the first call
        // always notifies.
        if(!Utils.equals(conned, lastConnectedStatus)) {
            lastConnectedStatus = conned;
            
            if(conned) {
                // On connect the client subscribes to all of the user's topics at QoS 2, taking
                // the UID from the account manager token if none is known yet.
                if(uid==null) {
                    if(accountManager!=null) {
                        uid=accountManager.getToken();
                    }
                }
                if(uid!=null) {
                    String subUserTopic = "users/"+uid+"/#";
                    Logger.i("subscribe " + subUserTopic);

                    try {
                        client.subscribe(subUserTopic, 2);
                    } catch (MqttException e) {
                        Logger.e("subscribe user topic fail: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            
            for(MQTTServerListener listener : mListeners) {
                try {
                    // Each listener's exception is caught so one failing listener does not stop
                    // the others.
                    listener.onServerConnChange(conned);
                } catch(Exception e) {
                    Logger.e(e.getMessage());
                    e.printStackTrace();
                }
            }
            
            synchronized (connections) {
                for(MqttConnection connection:connections) {
                    // Every device connection's auto-reconnect follows the broker state.
                    connection.setAutoReconnect(conned);
                }
            }
        }
    }

    protected void sendNextMessage() {
        // At most one message goes out per 60 ms across all instances; with an empty queue the
        // loop waits 20 ms, and within the interval nothing happens.
        if((System.currentTimeMillis() - lastSendTime)>this.sendInterval) {
            PendingMessage message = null;
            synchronized (pendingMessages) { 
                message = pendingMessages.poll();
            }
            if (message != null) {
                publish(message);
                lastSendTime = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e1) {
                }
            }
        }
    }
}
