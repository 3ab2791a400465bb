/*
 * Drives the SDK end to end against appliances on the test LAN, under Robolectric with the phone's
 * active network set to a connected Wi-Fi. Each test takes SDK managers from API for the
 * application context and waits with waitFor, which advances the main looper while real time
 * passes, so the SDK's network threads and delayed messages both progress. Small listener records
 * collect what comes back: DirectorRecord counts decoded states for one UID, and LinkRecord keeps
 * raw frames and online changes. Links are created while a transmit-manager flag is briefly set,
 * which picks TCP or MQTT for those links only; each test clears the flag in a finally block.
 * tearDown unbinds the washer so account state does not reach other tests.
 */
package com.obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.core.Account;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.iot.account.AccountOperateInterface;
import com.obbetia.iot.account.AccountOperateListener;
import com.obbetia.iot.account.AccountOperateType;
import com.obbetia.iot.data.DeviceAddr;
import com.obbetia.iot.data.ModuleCmdType;
import com.obbetia.iot.data.SkyDataBase;
import com.obbetia.iot.data.WifiCommCmd;
import com.obbetia.iot.director.DeviceDirectorInterface;
import com.obbetia.iot.director.DeviceDirectorListener;
import com.obbetia.iot.state.DeviceState;
import com.obbetia.iot.state.RefrigeratorState;
import com.obbetia.iot.state.RollWasherState;
import com.obbetia.mqtt.MqttManager;
import com.obbetia.service.SmartService;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.transmit.mqtt.MqttClientInterface;
import com.obbetia.transmit.mqtt.MqttRunState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The appliance jobs against the appliance stand-in (stubs/appliance), run through stubs/run:
 * discovery, state over TCP and over MQTT, smart-config and the bound service. The phone is on
 * Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplianceTest {
    /**
     * UIDs the tests expect; WASHER, FRIDGE and PURIFIER are found by plain discovery, while
     * NEW_FRIDGE is first Wi-Fi-reset and then brought up by smart-config.
     */
    static final String WASHER = "02A0B1C2D301";
    static final String FRIDGE = "02A0B1C2D302";
    static final String PURIFIER = "02A0B1C2D303";
    static final String NEW_FRIDGE = "02A0B1C2D304";

    /**
     * Set in setUp before each test; every API lookup and the network shadow go through it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available true and state, so
        // the ConnectivityManager shadow reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // a washer a test bound goes back to no account
        StandIns.unbind(context, WASHER);
    }

    /** Runs the main looper, its clock following real time, until done holds. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed once, from wall-clock time, not from the looper's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advancing the looper's clock by 100 ms runs posted and delayed messages; done is
            // checked afterwards, so a result delivered by a callback during this step counts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so one last poll always happens;
            // fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeping the same 100 ms keeps the looper clock roughly in step with wall time,
            // which the SDK's background threads follow.
            Thread.sleep(100);
        }
    }

    /** The device with this UID in the discovery list, or null. */
    static DeviceInf find(DiscoverManagerInterface discover, String uid) {
        // the discovery threads change the list while we read it
        for (DeviceInf d : new ArrayList<>(discover.getSearchDeviceList())) {
            // Null entries in the copy are skipped, and the first matching UID is returned.
            if (d != null && uid.equals(d.getDeviceUID())) {
                return d;
            }
        }
        return null;
    }

    /** Searches the LAN until the device with this UID answers. */
    DeviceInf discovered(String uid) throws InterruptedException {
        DiscoverManagerInterface discover = API.getDiscoverManager(context);
        // An array so the lambda can update it; starting at 0 makes the first poll search at once.
        long[] lastSearch = {0};
        waitFor(uid + " on the LAN", 20000, () -> {
            // A new search only once more than 2000 ms have passed since the last one, so polling
            // every 100 ms or so does not flood the LAN with searches.
            if (System.currentTimeMillis() - lastSearch[0] > 2000) {
                lastSearch[0] = System.currentTimeMillis();
                discover.search();
            }
            return find(discover, uid) != null;
        });
        // Reads the list again after the wait and returns that entry.
        return find(discover, uid);
    }

    @Test
    public void discoveryFindsTheAppliances() throws InterruptedException {
        // Each row holds the UID, the expected IP, the type name and the model name; the port 1998
        // is asserted for all three.
        String[][] expected = {
                {WASHER, "127.0.0.2", TARGET_TYPE.WASHING_MACHINE.getName(), TARGET_NAME.WASHING_MACHINE_OBBETIA.getName()},
                {FRIDGE, "127.0.0.3", TARGET_TYPE.REFRIGERATOR.getName(), TARGET_NAME.REFRIGERATOR_OBBETIA.getName()},
                {PURIFIER, "127.0.0.4", TARGET_TYPE.WATER_PURIFIER.getName(), TARGET_NAME.WATER_PURIFIER_OBBETIA.getName()},
        };
        for (String[] e : expected) {
            DeviceInf device = discovered(e[0]);
            // Only the DeviceTransmitSky form carries IP and port, so the cast below relies on
            // this assertion.
            assertTrue(device instanceof DeviceTransmitSky);
            DeviceTransmitSky sky = (DeviceTransmitSky) device;
            assertEquals(e[1], sky.getIP());
            assertEquals(1998, sky.getPort());
            assertEquals(e[2], device.getDeviceType());
            assertEquals(e[3], device.getDeviceModel());
        }
    }

    /** Collects what the director hands out for one device. */
    static class DirectorRecord implements DeviceDirectorListener {
        final String uid;
        /**
         * Incremented from SDK callbacks and read by the waiting test thread; volatile makes the
         * new count visible. Tests only check that it is above zero.
         */
        volatile int received;

        DirectorRecord(String uid) {
            this.uid = uid;
        }

        @Override
        public void onReceiveData(DeviceInf device, DeviceState state) {
            // A director listener hears every device, so only states for this UID are counted.
            if (uid.equals(device.getDeviceUID())) {
                received++;
            }
        }

        @Override
        public void onDeviceOnlineChange(DeviceInf device, boolean online) {
        }
    }

    /** Collects the frames and online changes a device's link reports. */
    static class LinkRecord implements TransmitManagerListener {
        final String uid;
        /**
         * Copy-on-write lists, because callbacks append from other threads while anyDecoded
         * iterates and the test calls clear().
         */
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        final List<Boolean> online = new CopyOnWriteArrayList<>();

        LinkRecord(String uid) {
            this.uid = uid;
        }

        @Override
        public void onReceiveData(DeviceInf device, byte[] data) {
            if (uid.equals(device.getDeviceUID())) {
                frames.add(data);
            }
        }

        @Override
        public void onDeviceOnlineChange(DeviceInf device, boolean isOnline) {
            if (uid.equals(device.getDeviceUID())) {
                online.add(isOnline);
            }
        }

        @Override
        public void onDeviceDelete(DeviceInf device) {
        }

        @Override
        public void onNameChange(DeviceInf device) {
        }

        /** True when some frame received decodes into a state that passes the check. */
        <S extends DeviceState> boolean anyDecoded(Class<S> type, java.util.function.Predicate<S> check) {
            for (byte[] frame : frames) {
                try {
                    // A fresh state for every frame, so fields from an earlier frame cannot leak
                    // into the check; S needs a no-argument constructor.
                    S s = type.getDeclaredConstructor().newInstance();
                    // Frames that setFromBytes rejects are skipped, so check only sees fully
                    // decoded states.
                    if (s.setFromBytes(frame) && check.test(s)) {
                        return true;
                    }
                } catch (ReflectiveOperationException e) {
                    // A type that cannot be built reflectively fails the test rather than reading
                    // as no match.
                    throw new AssertionError(e);
                }
            }
            return false;
        }
    }

    @Test
    public void fridgeStateOverTcp() throws InterruptedException {
        DeviceInf fridge = discovered(FRIDGE);
        TransmitManagerInterface transmit = API.getTransmitManager(context);
        DeviceDirectorInterface director = API.getDeviceDirector(context);
        DirectorRecord record = new DirectorRecord(FRIDGE);
        // Registered before the status is created, so the first decoded state is counted.
        director.addListener(record);
        LinkRecord link = new LinkRecord(FRIDGE);

        // MQTT off for the links made now (SmartService.setMqttDisable sets the same flag), so
        // that everything goes over TCP.
        ((MqttRunState) transmit).setRunning(true);
        RefrigeratorState state;
        // The finally block clears the flag even if creation throws, so later links may use MQTT
        // again.
        try {
            // Creates the fridge's link while the flag is set and returns the state object the
            // director updates in place as frames arrive; the waits below read that same object.
            state = (RefrigeratorState) director.getOrCreateStatus(fridge);
            transmit.addListener(fridge, link);
        } finally {
            ((MqttRunState) transmit).setRunning(false);
        }
        assertNotNull(state);
        // An effectively final copy for the lambda, since state is assigned inside the try.
        RefrigeratorState decoded = state;
        // A setpoint of 0 is taken as not decoded yet, so the wait needs both a delivered state
        // and a nonzero freezer setpoint.
        waitFor("the fridge's status", 20000, () -> record.received > 0 && decoded.getFreezeRoomSetTemp() != 0);
        assertTrue(director.isOnline(FRIDGE));
        assertTrue(director.isConnected(FRIDGE));
        assertTrue(state.isFreezeRoomPowerOn());

        // A control frame changes the fridge: its next status frames carry the new temperature.
        int target = state.getFreezeRoomSetTemp() == -18 ? -20 : -18;
        // The target always differs from the current setpoint: -20 if it is -18, otherwise -18. A
        // frame that carries it therefore shows the control frame took effect.
        assertTrue(director.send(fridge, Collections.singletonMap("freezeRoomSetTemp", (Object) target)));
        waitFor("the fridge's new freezer temperature", 20000,
                () -> link.anyDecoded(RefrigeratorState.class, s -> s.getFreezeRoomSetTemp() == target));
        // and a query reads it back
        link.frames.clear();
        // Frames were cleared just before, so a match must come from frames received after the
        // query.
        assertTrue(director.query(fridge));
        waitFor("the fridge's answer to the query", 20000,
                () -> link.anyDecoded(RefrigeratorState.class, s -> s.getFreezeRoomSetTemp() == target));
        // The director's stored state must agree with what the link decoded.
        assertEquals(target, ((RefrigeratorState) director.getDeviceStatus(FRIDGE)).getFreezeRoomSetTemp());
        // Removed so these records stop collecting once the test ends.
        transmit.removeListener(fridge, link);
        director.removeListener(record);
    }

    /** Registers a new user with an SMS code from the cloud stand-in; registering logs in. */
    void registerAndLogIn() throws Exception {
        // -1 means no answer yet and 0 means success. A failure stores its error code, so the wait
        // keeps polling until it times out.
        int[] result = {-1};
        AccountOperateInterface accounts = API.getAccountOperate(context, new AccountOperateListener() {
            @Override
            public void onAccountOperateFail(AccountOperateType type, int errorCode, String errorMessage) {
                result[0] = errorCode;
            }

            @Override
            public void onAccountOperateOK(AccountOperateType type, Account account) {
                result[0] = 0;
            }
        });
        // A new random mobile for each call, so every run registers a user that does not exist
        // yet.
        String mobile = StandIns.newMobile();
        assertTrue(accounts.requireCaptcha(mobile, AccountOperateType.Register));
        waitFor("the SMS code", 15000, () -> result[0] == 0);
        // Reset between the two steps so the captcha's success does not satisfy the registration
        // wait.
        result[0] = -1;
        accounts.registerByPhone(mobile, "washer-pass", StandIns.smsCode(mobile), mobile);
        waitFor("the registration", 15000, () -> result[0] == 0);
    }

    @Test
    public void washerStateOverMqttWithTcpOff() throws Exception {
        registerAndLogIn();
        // the SDK reaches a device over MQTT once an account has it bound
        StandIns.bind(context, WASHER);
        // The account's device list fills in asynchronously after binding; polling getDeviceByID
        // waits for the washer to appear.
        waitFor("the washer among the account's devices", 15000, () -> API.getDeviceManager(context).getDeviceByID(WASHER) != null);
        DeviceInf washer = API.getDeviceManager(context).getDeviceByID(WASHER);
        TransmitManager transmit = (TransmitManager) API.getTransmitManager(context);
        DeviceDirectorInterface director = API.getDeviceDirector(context);
        LinkRecord link = new LinkRecord(WASHER);

        // TCP off for the links made now: TransmitManager hands its auto-reconnect flag to the
        // link as "TCP disabled".
        transmit.setAutoReconnect(true);
        RollWasherState state;
        try {
            // As with the fridge, the link is made while the flag is set, here disabling TCP so
            // state can only arrive over MQTT.
            state = (RollWasherState) director.getOrCreateStatus(washer);
            transmit.addListener(washer, link);
        } finally {
            // Restored even on failure, so links made later may use TCP.
            transmit.setAutoReconnect(false);
        }
        assertNotNull(state);
        RollWasherState decoded = state;
        // A washMode of 0 is taken as not decoded yet; 30 s allows for the MQTT round trip.
        waitFor("the washer's status over MQTT", 30000, () -> decoded.getWashMode() != 0);
        // With TCP off for this link, a connected broker confirms the state came over MQTT.
        assertTrue(API.getMqttClient(context).isBrokerConnect());
        assertTrue(director.isOnline(WASHER));

        // Alternates between 3 and 5 so the new program always differs from the current one.
        int program = state.getWashMode() == 3 ? 5 : 3;
        assertTrue(director.send(washer, Collections.singletonMap("washMode", (Object) program)));
        waitFor("the washer's new program", 20000,
                () -> link.anyDecoded(RollWasherState.class, s -> s.getWashMode() == program));
        assertEquals(program, ((RollWasherState) director.getDeviceStatus(WASHER)).getWashMode());

        // After a change of broker the washer still answers through the new one.
        MqttClientInterface mqtt = API.getMqttClient(context);
        String broker = mqtt.getBroker();
        // Picks whichever of the two ports the current broker is not using, so setBroker really
        // moves the client.
        String other = broker.endsWith(":12804") ? "tcp://conn.broker.example:12801" : "tcp://conn.broker.example:12804";
        mqtt.setBroker(other);
        assertEquals(other, mqtt.getBroker());
        // Cleared so that only frames arriving through the new broker can satisfy the wait.
        link.frames.clear();
        long[] lastQuery = {0};
        waitFor("the washer's status through " + other, 30000, () -> {
            // Queries again at most every 2 s until a decoded frame shows the program set earlier.
            if (System.currentTimeMillis() - lastQuery[0] > 2000) {
                lastQuery[0] = System.currentTimeMillis();
                director.query(washer);
            }
            return link.anyDecoded(RollWasherState.class, s -> s.getWashMode() == program);
        });
        // and the SDK's other users find that same client
        assertSame(mqtt, MqttManager.getDefaultInstance(context));
        // Puts the original broker back for later tests.
        mqtt.setBroker(broker);
        transmit.removeListener(washer, link);
    }

    @Test
    public void smartConfigBringsUpTheNewApplianceAndAWiFiResetTakesItOffline() throws InterruptedException {
        ConfigManagerInterface config = API.getConfigManager(context);
        DiscoverManagerInterface discover = API.getDiscoverManager(context);
        // Copy-on-write, because onConfigFinished may add entries from another thread while the
        // wait lambda iterates.
        List<DeviceInf> configured = new CopyOnWriteArrayList<>();
        // the fresh fridge waits for its Wi-Fi credentials (an earlier test may have put it on the network)
        StandIns.wifiReset(context, NEW_FRIDGE);
        ConfigManagerListener listener = new ConfigManagerListener() {
            @Override
            public void onConfigFinished(DeviceInf deviceInf) {
                configured.add(deviceInf);
            }

            @Override
            public void onConfigError() {
                fail("smart-config failed");
            }
        };
        config.addListener(listener);
        config.startConfig("HomeWiFi", "secret-pass", TARGET_TYPE.REFRIGERATOR.getName(),
                TARGET_NAME.REFRIGERATOR_OBBETIA.getName());
        // Configuration must be running as soon as startConfig returns.
        assertTrue(config.isConfig());
        long[] lastSearch = {0};
        // An array so the lambda can hand out the device it found.
        DeviceInf[] fresh = new DeviceInf[1];
        try {
            // Searches every 2 s, as discovered does, while waiting for onConfigFinished to report
            // NEW_FRIDGE; other configured devices are ignored.
            waitFor("the new fridge to come up", 60000, () -> {
                if (System.currentTimeMillis() - lastSearch[0] > 2000) {
                    lastSearch[0] = System.currentTimeMillis();
                    discover.search();
                }
                for (DeviceInf d : configured) {
                    if (NEW_FRIDGE.equals(d.getDeviceUID())) {
                        fresh[0] = d;
                        return true;
                    }
                }
                return false;
            });
        } finally {
            // Stopped and unhooked even after a timeout, so configuration does not keep running
            // into later tests.
            config.stopConfig();
            config.removeListener(listener);
        }
        assertFalse(config.isConfig());
        assertEquals("127.0.0.5", ((DeviceTransmitSky) fresh[0]).getIP());
        assertEquals(TARGET_TYPE.REFRIGERATOR.getName(), fresh[0].getDeviceType());

        // Its link comes up; a Wi-Fi reset sent to its module takes it off the network, and the
        // link reports it offline.
        TransmitManagerInterface transmit = API.getTransmitManager(context);
        LinkRecord link = new LinkRecord(NEW_FRIDGE);
        transmit.addListener(fresh[0], link);
        // isOnline returns a Boolean; Boolean.TRUE.equals also treats null, before the link has
        // reported, as not online.
        waitFor("the new fridge online", 20000, () -> Boolean.TRUE.equals(transmit.isOnline(NEW_FRIDGE)));
        // The empty braces create an anonymous subclass to build the frame; getBytes gives a Wi-Fi
        // reset addressed to the Wi-Fi module.
        byte[] reset = new SkyDataBase(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.WIFI_RESET,
                DeviceAddr.WIFI_MODULE.getDeviceddr()) {
        }.getBytes();
        assertTrue(transmit.sendData(fresh[0], reset));
        // Only 5 s: the link should report the drop soon after the module leaves the network.
        waitFor("the new fridge offline", 5000, () -> link.online.contains(false));
        assertEquals(Boolean.FALSE, transmit.isOnline(NEW_FRIDGE));
        transmit.removeListener(fresh[0], link);
    }

    @Test
    public void serviceAnswersThroughItsBinder() throws Exception {
        // The intent is limited to this app's package, so it resolves only to services declared
        // here.
        Intent intent = new Intent("com.obbetia.service.SMART_SERVICE").setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        assertNotNull("SmartService is declared for its action", resolved);
        assertEquals(SmartService.class.getName(), resolved.serviceInfo.name);
        // Robolectric creates the service and runs onCreate before onBind is called.
        SmartService service = Robolectric.buildService(SmartService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Within one process, asInterface returns the service's own binder object rather than a
        // proxy.
        assertTrue(ISmart.Stub.asInterface(binder) instanceof SmartService.SmartBinder);
        // Seen from another process: every call goes through parcels to the binder.
        IBinder remote = (IBinder) java.lang.reflect.Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[]{IBinder.class},
                (proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
        // The proxy answers queryLocalInterface with null and forwards every other call, so
        // asInterface builds the AIDL client proxy and each call below is marshalled through
        // transact.
        ISmart smart = ISmart.Stub.asInterface(remote);

        // Built from the LAN-discovered purifier, so the parcel carries its address details.
        Device purifier = new Device(new DeviceBuilder(discovered(PURIFIER)));
        smart.connectDevice(purifier);
        // The wait rethrows any failure from a binder call as AssertionError, because the lambda
        // cannot throw checked exceptions.
        waitFor("the purifier online through the service", 20000, () -> {
            try {
                return smart.isDeviceOnline(PURIFIER);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(smart.isDeviceConnected(PURIFIER));
        // An unknown UID and a null UID both answer false rather than throwing.
        assertFalse(smart.isDeviceOnline("02A0B1C2D3FF"));
        assertFalse(smart.isDeviceOnline(null));
        // what the service broadcasts reaches this app alone
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // At least one SDK broadcast must have been sent; otherwise the loop below would check
        // nothing.
        assertTrue(sent.stream().anyMatch(i -> i.getAction().startsWith("com.obbetia.smartsdk.broadcast.")));
        for (Intent broadcast : sent) {
            if (broadcast.getAction().startsWith("com.obbetia.smartsdk.broadcast.")) {
                // Each SDK broadcast must name this app's package as its receiver.
                assertEquals(context.getPackageName(), broadcast.getPackage());
            }
        }
    }
}
