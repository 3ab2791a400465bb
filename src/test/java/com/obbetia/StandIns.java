package com.obbetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.core.Account;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.iot.account.AccountOperateInterface;
import com.obbetia.iot.account.AccountOperateListener;
import com.obbetia.iot.account.AccountOperateType;
import com.obbetia.iot.auth.SkyPassiveScanAuth;
import com.obbetia.iot.data.DeviceAddr;
import com.obbetia.iot.data.ModuleCmdType;
import com.obbetia.iot.data.SkyDataBase;
import com.obbetia.iot.data.WifiCommCmd;
import com.obbetia.iot.login.AutoLogin;
import com.obbetia.login.AutoLoginListener;
import com.obbetia.persistence.POperateType;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.utils.Base64;
import com.obbetia.utils.SkyEncypt;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What tests need from the stand-ins that stubs/run starts: waiting for the SDK's answers on the
 * main looper, the SMS codes the cloud stand-in writes, fresh mobile numbers.
 */
public final class StandIns {
    private static final Random RANDOM = new Random();

    private StandIns() {
    }

    /**
     * Runs the main looper until done holds, for at most 15 seconds; its clock follows real time,
     * so that delayed messages (the SDK's debounced reloads) come due.
     */
    public static void await(String what, BooleanSupplier done) {
        await(what, 15000, done);
    }

    /** The last SMS code the cloud stand-in sent to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        File sms = new File(System.getProperty("nankin.stubs.dir"), "sms.txt");
        List<String> lines = Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split(" ");
            if (parts[0].equals(mobile)) {
                return parts[1];
            }
        }
        throw new AssertionError("no SMS code for " + mobile);
    }

    /** Registers a new mobile with an SMS code (registering logs it in); returns the mobile. */
    public static String register(Context context, String password) throws Exception {
        final Object[] result = {null};
        AccountOperateInterface operate = API.getAccountOperate(context, new AccountOperateListener() {
            @Override
            public void onAccountOperateFail(AccountOperateType type, int errorCode, String errorMessage) {
                result[0] = type + " failed: " + errorCode;
            }

            @Override
            public void onAccountOperateOK(AccountOperateType type, Account account) {
                result[0] = type;
            }
        });
        String mobile = newMobile();
        operate.requireCaptcha(mobile, AccountOperateType.Register);
        await("SMS code", () -> result[0] != null);
        if (result[0] != AccountOperateType.RequireCaptcha) {
            fail(String.valueOf(result[0]));
        }
        result[0] = null;
        operate.registerByPhone(mobile, password, smsCode(mobile), mobile);
        await("register", () -> result[0] != null);
        if (result[0] != AccountOperateType.Register) {
            fail(String.valueOf(result[0]));
        }
        return mobile;
    }

    public static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * The cloud ends the logged-in account's session, as when another client of the account trades
     * its token (account/autologin): the token the phone keeps stops working.
     */
    public static void endSession(Context context) {
        Account account = API.getLoginManager(context).getAccount(null);
        final boolean[] traded = {false};
        new AutoLogin(context, new AutoLoginListener() {
            @Override
            public void onUpdateAccountOK(Account renewed) {
                traded[0] = true;
            }

            @Override
            public void onUpdateAccountFail(int errorCode, String errorMessage) {
                fail("token not traded: " + errorCode);
            }
        }).requestAutoLogin(account.getUID(), account.getToken());
        await("the session ended", () -> traded[0]);
    }

    /**
     * Binds the stand-in appliances with these UIDs to the logged-in account the way the SDK adds
     * a device it found on the LAN (DeviceManager.addDevice); returns once the cloud took each.
     */
    public static void bind(Context context, String... uids) {
        DiscoverManagerInterface discover = API.getDiscoverManager(context);
        DeviceManagerInterface devices = API.getDeviceManager(context);
        Map<String, Integer> results = new ConcurrentHashMap<>();
        DeviceManagerListener listener = new DeviceManagerListener() {
            @Override
            public void deviceListChanged(List<DeviceInf> list) {
            }

            @Override
            public void deviceNameChanged(DeviceInf device) {
            }

            @Override
            public void onOperateResult(POperateType type, DeviceInf device, boolean success, int result) {
                if (type == POperateType.Add && device != null) {
                    results.put(device.getDeviceUID(), success ? 0 : result);
                }
            }
        };
        devices.addListener(listener);
        try {
            for (String uid : uids) {
                long[] lastSearch = {0};
                DeviceInf[] found = {null};
                await(uid + " on the LAN", () -> {
                    if (System.currentTimeMillis() - lastSearch[0] > 2000) {
                        lastSearch[0] = System.currentTimeMillis();
                        discover.search();
                    }
                    for (DeviceInf d : new ArrayList<>(discover.getSearchDeviceList())) {
                        if (d != null && uid.equals(d.getDeviceUID())) {
                            found[0] = d;
                        }
                    }
                    return found[0] != null;
                });
                devices.addDevice(found[0]);
                await(uid + " bound", () -> results.containsKey(uid));
                if (results.get(uid) != 0) {
                    fail(uid + " not bound: " + results.get(uid));
                }
            }
        } finally {
            devices.removeListener(listener);
        }
    }

    /** Unbinds these appliances from the logged-in account (DeviceManager.deleteDevice), so others may bind them. */
    public static void unbind(Context context, String... uids) {
        DeviceManagerInterface devices = API.getDeviceManager(context);
        for (String uid : uids) {
            DeviceInf device = devices.getDeviceByID(uid);
            if (device != null) {
                devices.deleteDevice(device);
                await(uid + " unbound", () -> devices.getDeviceByID(uid) == null);
            }
        }
    }

    /** The stand-in appliance with this UID reports this fault from now on (0: none). */
    public static void fault(String uid, int code) throws IOException {
        tell(uid, ".fault", String.valueOf(code));
    }

    /** The stand-in appliance with this UID goes back to the state it left the factory with. */
    public static void factory(String uid) throws IOException {
        tell(uid, ".factory", "");
    }

    private static void tell(String uid, String what, String content) throws IOException {
        File file = new File(System.getProperty("nankin.stubs.dir"), uid + what);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        await(uid + " taking " + what, () -> !file.exists());
    }

    /** Pulls the stand-in appliance with this UID from the mains, or plugs it in again. */
    public static void unplug(String uid, boolean unplugged) throws IOException {
        File file = new File(System.getProperty("nankin.stubs.dir"), uid + ".unplugged");
        if (unplugged) {
            Files.write(file.toPath(), new byte[0]);
        } else {
            Files.deleteIfExists(file.toPath());
        }
    }

    /**
     * The control board of the stand-in appliance with this UID stops answering (its Wi-Fi module
     * stays online), or answers again; the stand-in looks every 100 ms.
     */
    public static void silent(String uid, boolean silent) throws Exception {
        File file = new File(System.getProperty("nankin.stubs.dir"), uid + ".silent");
        if (silent) {
            Files.write(file.toPath(), new byte[0]);
        } else {
            Files.deleteIfExists(file.toPath());
        }
        Thread.sleep(300);
    }

    /** Like await, for at most the given milliseconds. */
    public static void await(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The appliance as the SDK discovers it on the LAN (searching every two seconds), or null. */
    public static DeviceInf find(Context context, String uid, long millis) {
        DiscoverManagerInterface discover = API.getDiscoverManager(context);
        DeviceInf[] found = {null};
        long[] searched = {0};
        long end = System.currentTimeMillis() + millis;
        await("a search for " + uid, millis + 5000, () -> {
            for (DeviceInf device : new ArrayList<>(discover.getSearchDeviceList())) {
                if (uid.equals(device.getDeviceUID())) {
                    found[0] = device;
                    return true;
                }
            }
            if (System.currentTimeMillis() - searched[0] > 2000) {
                searched[0] = System.currentTimeMillis();
                discover.search();
            }
            return System.currentTimeMillis() > end;
        });
        return found[0];
    }

    /**
     * Puts the fresh appliance on the Wi-Fi by smart-config (through the SDK) unless it is up
     * already; returns it as discovered.
     */
    public static DeviceInf configured(Context context, String uid) {
        DeviceInf device = find(context, uid, 3000);
        if (device == null) {
            ConfigManagerInterface config = API.getConfigManager(context);
            config.startConfig("HomeWiFi", "secret-pass", TARGET_TYPE.REFRIGERATOR.getName(),
                    TARGET_NAME.REFRIGERATOR_OBBETIA.getName());
            try {
                device = find(context, uid, 60000);
            } finally {
                config.stopConfig();
            }
        }
        if (device == null) {
            fail(uid + " did not come up");
        }
        return device;
    }

    /**
     * The appliance forgets its Wi-Fi and waits for smart-config again (a Wi-Fi reset sent to its
     * module), if it is up.
     */
    public static void wifiReset(Context context, String uid) {
        DeviceInf device = find(context, uid, 3000);
        if (device == null) {
            return;
        }
        TransmitManagerInterface transmit = API.getTransmitManager(context);
        TransmitManagerListener link = new TransmitManagerListener() {
            @Override
            public void onReceiveData(DeviceInf deviceInf, byte[] packetData) {
            }

            @Override
            public void onDeviceOnlineChange(DeviceInf deviceInf, boolean isOnline) {
            }

            @Override
            public void onDeviceDelete(DeviceInf deviceInf) {
            }

            @Override
            public void onNameChange(DeviceInf deviceInf) {
            }
        };
        transmit.addListener(device, link);
        await(uid + " online", () -> Boolean.TRUE.equals(transmit.isOnline(uid)));
        transmit.sendData(device, new SkyDataBase(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.WIFI_RESET,
                DeviceAddr.WIFI_MODULE.getDeviceddr()) {
        }.getBytes());
        await(uid + " offline", () -> Boolean.FALSE.equals(transmit.isOnline(uid)));
        transmit.removeListener(device, link);
    }

    /**
     * Another account on another phone: it talks to the cloud stand-in the way the SDK does
     * (JSON bodies, the account's uid and token as headers), without touching this process's SDK.
     */
    public static final class Phone {
        static final String PASSPORT = "https://passport.app.devicecloud.example/v1/";
        static final String SMART = "http://hci.app.devicecloud.example/shv2/account/v1/";
        static final String SHARE = "https://api.example/shv2/";
        /** The key the SDK encrypts share marks with (SkyPassiveScanAuth). */
        static final String MARK_KEY = ReflectionHelpers.getStaticField(SkyPassiveScanAuth.class, "ENCRYPT_KEY");

        public final String mobile;
        public final String uid;
        final String token;

        private Phone(String mobile, String uid, String token) {
            this.mobile = mobile;
            this.uid = uid;
            this.token = token;
        }

        /** A new account, registered with an SMS code, logged in on this phone. */
        public static Phone register(String password) throws Exception {
            String mobile = newMobile();
            post(null, PASSPORT + "captcha/mobile/send", "{\"mobile\":\"" + mobile + "\",\"bid\":1}");
            JsonObject login = post(null, PASSPORT + "user/register/mobile", "{\"mobile\":\"" + mobile
                    + "\",\"captcha\":\"" + smsCode(mobile) + "\",\"password\":\"" + password
                    + "\",\"nick_name\":\"" + mobile + "\"}");
            return new Phone(mobile, login.get("uid").getAsString(), login.get("token").getAsString());
        }

        public void bind(String deviceUid) throws Exception {
            post(this, SMART + "user/bind/device", "{\"deviceid\":\"" + deviceUid + "\",\"uid\":\"" + uid + "\"}");
        }

        public void unbind(String deviceUid) throws Exception {
            post(this, SMART + "user/unbind/device", "{\"deviceid\":\"" + deviceUid + "\",\"uid\":\"" + uid + "\"}");
        }

        /** The share code of an own device, as the SDK makes it for its QR code. */
        public String shareCode(String deviceUid) throws Exception {
            JsonObject reply = post(this, SHARE + "weblogin/client/getmark", "{\"type\":\"client\",\"deviceid\":\"" + deviceUid + "\"}");
            String mark = reply.getAsJsonObject("data").get("mark").getAsString();
            return Base64.encode(SkyEncypt.encode(mark.getBytes(StandardCharsets.UTF_8), MARK_KEY), false);
        }

        /** Scans a share code: the device is shared with this account. */
        public void redeem(String shareCode) throws Exception {
            String mark = new String(SkyEncypt.decode(Base64.decode(shareCode), MARK_KEY), StandardCharsets.UTF_8).trim();
            post(this, SHARE + "account/v1/user/authorized", "{\"mark\":\"" + mark + "\",\"tuid\":\"" + uid + "\"}");
        }

        static JsonObject post(Phone phone, String url, String body) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (phone != null) {
                connection.setRequestProperty("uid", phone.uid);
                connection.setRequestProperty("token", phone.token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (reply.get("code").getAsInt() != 0) {
                    fail(url + " refused: " + reply);
                }
                return reply;
            }
        }
    }
}
