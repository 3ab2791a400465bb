/*
 * Stands in for the cloud that the SDK and the app talk to, which these machines lack:
 *   - the passport (https://passport.app.devicecloud.example/v1/, and its test twin passportsb):
 *     SMS codes, register, password login, auto-login, password reset and change, the user
 *     profile and avatar;
 *   - the smart-home service (http://hci.app.devicecloud.example/shv2/account/v1/): push id
 *     register, device activation and bind status, bind and unbind, the user's device list, the
 *     MQTT account, and the name a module took (smartdevice/rename: the appliance stand-in
 *     tells it, with the module's key; the device list carries it);
 *   - the sharing service (https://api.example/shv2/): share marks, authorising a scanned mark,
 *     the users a device is shared with, revoking a share;
 *   - the upgrade service (https://upgrade.app.example/check): releases by app key and version;
 *   - the app maker's own service (plain HTTP on port 8188 of api.example, models.example,
 *     devices.example and device-api.example): its catalogue of appliance kinds, model types and
 *     models (with body codes and washer function codes), and which appliance (MAC) is of which
 *     model and bound to which mobile.
 * It keeps what it is told (accounts, tokens, the SMS codes it "sent", profiles, avatars, push
 * registration ids, activated devices, bindings, shares and share marks, MACs bound to models)
 * in memory and answers from that. A device is known once it has been activated; bind refuses
 * devices it does not know. The appliances of stubs/appliance/ApplianceStandIn.java are known
 * from the start (APPLIANCES below), as modules registered at the factory. Plain Java, JDK only. Started by stubs/run
 * as "java CloudStandIn <stubs dir>"; it listens on 80 (HTTP), 443 (HTTPS, key store
 * <stubs dir>/cloud.p12) and 8188 (HTTP), and tells the sites apart by the Host header.
 *
 * Wire format (the SDK's com.obbetia.iot.net): every reply is {"code":<int>,"msg":"...","data":...}
 * with HTTP 200; login replies carry "uid" and "token" beside code and msg; the profile reply
 * carries the profile fields beside them. Calls made for an account carry the headers uid and
 * token. Every SMS code it sends is appended to <stubs dir>/sms.txt as "<mobile> <code>".
 *
 * The app maker's service answers with the app's entity shapes (errCode is a String, "0" = OK):
 *   GET  api.example:8188/obbetia/device/list.json                      (DeviceList)
 *        {"errCode":"0","data":[{"id":"1","device_name":"洗衣机"},...]}
 *   GET  api.example:8188/obbetia/app/getModelTypeByDeviceId.json?deviceId=1   (DeviceTypeList)
 *        {"errCode":"0","data":[{"id":"11","type_name":"滚筒洗衣机","device_id":"1","protocol":"WashMachineDrumDD"},...]}
 *   GET  api.example:8188/obbetia/app/getModelByTypeId.json?typeId=11          (DeviceModelList)
 *   GET  models.example:8188/app/getModelByCode.json?code=<body code>          (DeviceModelList)
 *   GET  devices.example:8188/obbetia/app/getModelAllByMac.json?mac='A','B'    (DeviceModelList;
 *        the same at device-api.example:8188/service/app/getModelAllByMac.json)
 *        {"errCode":"0","data":[{"id":"1101","model_name":"F101416LDiB","protocol":"WashMachineDrumDD",
 *         "type":"滚筒洗衣机","type_id":"11","mac":"02A0B1C2D301"},...]}   (mac only in the by-MAC
 *        answers, one entry per MAC it knows; by code: the models whose body code the code starts with)
 *   GET  device-api.example:8188/obbetia/app/getModelByMac.json?mac=A          (DeviceFunctionList)
 *        {"errCode":"0","data":[{"device_name":"洗衣机","model_type":"滚筒洗衣机","protocol":"WashMachineDrumDD",
 *         "protocol_name":"F101416LDiB","protocol_child":"","code":"XA01,XA02,...","protocol_code":"7,6,..."}]}
 *        (code and protocol_code: the model's function codes and their values on the appliance's
 *        protocol, paired by position; empty for models without washer functions)
 *   POST api.example:8188/obbetia/app/addBindInfo.json (and device-api.example:8188/service/app/addBindInfo.json)
 *        {"code":<body code> or "modelName":<model name>,"mac":..,"mobile":..}  ->  {"errCode":"0"}
 *        (DeviceAdd); errCode "1" for a missing field, "2" for an unknown model or body code.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {
    static final int OK = 0;
    static final int NO_ACCOUNT = 20001;
    static final int WRONG_PASSWORD = 20002;
    static final int MOBILE_TAKEN = 20003;
    static final int WRONG_CODE = 20004;
    static final int TOKEN_INVALID = 20008;
    static final int TOKEN_EXPIRED = 20009;
    static final int BAD_PARAMETER = 40001;
    static final int NOT_ALLOWED = 40003;
    static final int UNKNOWN_DEVICE_OR_MARK = 40004;
    static final int BOUND_TO_OTHER = 40009;

    /** Bind status codes of device/getstatus (IDeviceBindStatusGetter). */
    static final int NOT_ACTIVATED = 1;
    static final int ACTIVATED = 2;
    static final int BOUND = 3;
    /** The channel of devices activated through the SDK; PersistenceOnline gives them protocol 5. */
    static final String SDK_CHANNEL = "obbetia";
    static final long MARK_LIFETIME_MS = 10 * 60 * 1000L;

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    /** The business ids the SDK sends with captcha requests (AccountOperateType). */
    static final int BID_REGISTER = 1;
    static final int BID_RESET_PASSWORD = 3;

    static final String PASSPORT_HOST = "passport.app.devicecloud.example";

    final File stubsDir;
    final SecureRandom random = new SecureRandom();

    // What the cloud keeps. Every access holds the lock of this object.
    final Map<String, User> usersByMobile = new HashMap<>();
    final Map<String, User> usersByUid = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, SentCode> codes = new HashMap<>();
    final Map<String, String> pushOwners = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Mark> marks = new HashMap<>();
    final Map<String, List<Release>> releases = new HashMap<>();
    // The app maker's catalogue, and the MACs known to be of a model (bound to a mobile or not).
    final List<String[]> kinds = new ArrayList<>();
    final List<ModelType> modelTypes = new ArrayList<>();
    final List<Model> models = new ArrayList<>();
    final Map<String, MacBinding> macs = new LinkedHashMap<>();
    long nextUid = 10000001;

    static class User {
        String uid;
        String mobile;
        String password;
        String nick;
        String avatar;
        byte[] avatarBytes;
        String birthday;
        int gender;
        String inviteCode;
        String mqttPassword;
    }

    static class Device {
        String id;
        String secret;
        String type;
        String subtype;
        String model;
        String nick;
        String brand;
        String chipOs;
        String wifi;
        Integer protocol;
        Integer protVer;
        Integer firmVer;
        String mqttPassword;
        /** The uid of the account it is bound to, or null. */
        String owner;
        /** The uids it is shared with, in the order they were authorised. */
        final List<String> sharedWith = new ArrayList<>();
    }

    /** A share mark handed to a device's owner, valid for MARK_LIFETIME_MS. */
    static class Mark {
        final String deviceId;
        final String owner;
        final long issued;

        Mark(String deviceId, String owner, long issued) {
            this.deviceId = deviceId;
            this.owner = owner;
            this.issued = issued;
        }
    }

    /** A release the upgrade service offers for an app key. */
    static class Release {
        final int vc;
        final String version;
        final String content;
        final byte[] file;

        Release(int vc, String version, String content, byte[] file) {
            this.vc = vc;
            this.version = version;
            this.content = content;
            this.file = file;
        }
    }

    /** A model type of an appliance kind, with the protocol its appliances speak. */
    static class ModelType {
        final String id;
        final String kindId;
        final String name;
        final String protocol;

        ModelType(String id, String kindId, String name, String protocol) {
            this.id = id;
            this.kindId = kindId;
            this.name = name;
            this.protocol = protocol;
        }
    }

    /**
     * A model: the body codes of its appliances start with bodyCode; functionCodes and
     * protocolCodes pair each washer function (program XA.., option XB.., ...) with its value.
     */
    static class Model {
        final String id;
        final ModelType type;
        final String name;
        final String bodyCode;
        final String functionCodes;
        final String protocolCodes;

        Model(String id, ModelType type, String name, String bodyCode, String functionCodes, String protocolCodes) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.bodyCode = bodyCode;
            this.functionCodes = functionCodes;
            this.protocolCodes = protocolCodes;
        }
    }

    static class MacBinding {
        Model model;
        String mobile;
    }

    static class Token {
        final String uid;
        final long issued;

        Token(String uid, long issued) {
            this.uid = uid;
            this.issued = issued;
        }
    }

    static class SentCode {
        final String code;
        final long sent;

        SentCode(String code, long sent) {
            this.code = code;
            this.sent = sent;
        }
    }

    /** A refused call: the code goes back to the caller in the reply body. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request, as the handlers see it. */
    static class Call {
        String site;
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        Headers headers;
        String scheme;

        String str(String key) {
            Object v = body.containsKey(key) ? body.get(key) : query.get(key);
            if (v == null) {
                return null;
            }
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return String.valueOf(v);
        }

        String need(String key) throws Refused {
            String v = str(key);
            if (v == null || v.isEmpty()) {
                throw new Refused(BAD_PARAMETER, "请求参数错误: " + key);
            }
            return v;
        }
    }

    /**
     * The appliances of stubs/appliance/ApplianceStandIn.java: UID, the SDK's type and model
     * names, name, and the model of the app maker's catalogue. Each one's key is worked out as the
     * module and the SDK's activation do it (deviceKey).
     */
    static final String[][] APPLIANCES = {
            {"02A0B1C2D301", "washingmachine", "washingmachineobbetia", "滚筒洗衣机", "F101416LDiB"},
            {"02A0B1C2D302", "refrigerator", "refrigeratorobbetia", "冰箱", "BCD-450WGI"},
            {"02A0B1C2D303", "waterpurifier", "waterpurifierobbetia", "净水器", "RO-400A"},
            {"02A0B1C2D304", "refrigerator", "refrigeratorobbetia", "新冰箱", "BCD-301WPI"},
            {"02A0B1C2D305", "washingmachine", "washingmachineobbetia", "阳台洗衣机", "F801206CiA"},
            {"02A0B1C2D306", "pulsatorwashingmachine", "washingmachineobbetia", "波轮洗衣机", "XQB90-55ASDiF"},
    };

    // Washer functions: the drum programs XA01-XA17 and the pulsator programs XA01-XA13 (labels in
    // the app's RollingFunctions.json / PulsatorFunctions.json), with their values on each
    // protocol (DD and CIM number the drum programs and the spin speeds differently).
    static final String DRUM_OPTIONS = ",XB01,XB02,XB03,XC01,XD01,XD02,XD03,XD04,XD05,XE01,XE02,XE04,XE05,XE07,XF01,XG01,XG02,XG03,XG04,XG05";
    static final String DD_OPTION_VALUES = ",1,2,3,1,1,2,3,4,5,1,2,4,5,7,1,1,1,1,1,1";
    static final String CIM_OPTION_VALUES = ",1,2,3,1,1,2,3,4,5,1,2,3,4,6,1,1,1,1,1,1";
    static final String DRUM_PROGRAMS = "XA01,XA02,XA03,XA04,XA05,XA06,XA07,XA08,XA09,XA10,XA11,XA12,XA13,XA14";
    static final String DD_PROGRAM_VALUES = "7,6,5,4,3,2,1,14,13,12,11,10,9,8";
    static final String CIM_PROGRAM_VALUES = "1,2,3,4,5,6,7,8,9,10,11,12,13,14";
    static final String PULSATOR = "XA01,XA02,XA03,XA04,XA05,XA06,XA07,XA08,XA09,XA10,XA11,XA12,XA13,XO01,XP01,XQ01,XF01,XG01";
    static final String PULSATOR_VALUES = "0,1,2,3,4,5,6,7,9,10,11,12,13,1,10,1,1,1";

    CloudStandIn(File stubsDir) {
        this.stubsDir = stubsDir;
        kinds.add(new String[]{"1", "洗衣机"});
        kinds.add(new String[]{"2", "冰箱"});
        kinds.add(new String[]{"3", "净水机"});
        ModelType dd = new ModelType("11", "1", "滚筒洗衣机", "WashMachineDrumDD");
        ModelType cim = new ModelType("12", "1", "滚筒洗衣机", "WashMachineDrumCIM");
        ModelType pulsator = new ModelType("13", "1", "波轮洗衣机", "WashMachinePulsator");
        ModelType fridge = new ModelType("21", "2", "冰箱", "Refrigerator");
        ModelType purifier = new ModelType("31", "3", "净水机", "WaterPurifier");
        modelTypes.addAll(java.util.Arrays.asList(dd, cim, pulsator, fridge, purifier));
        models.add(new Model("1101", dd, "F101416LDiB", "69371101", DRUM_PROGRAMS + ",XA15,XA16" + DRUM_OPTIONS,
                DD_PROGRAM_VALUES + ",16,17" + DD_OPTION_VALUES));
        models.add(new Model("1102", dd, "F101408LDHiC", "69371102", DRUM_PROGRAMS + ",XA15,XA16" + DRUM_OPTIONS,
                DD_PROGRAM_VALUES + ",16,17" + DD_OPTION_VALUES));
        models.add(new Model("1103", dd, "F901416NDiA", "69371103", DRUM_PROGRAMS + ",XA17" + DRUM_OPTIONS,
                DD_PROGRAM_VALUES + ",15" + DD_OPTION_VALUES));
        models.add(new Model("1201", cim, "F801206CiA", "69371201", DRUM_PROGRAMS + ",XA15,XA16" + DRUM_OPTIONS,
                CIM_PROGRAM_VALUES + ",15,16" + CIM_OPTION_VALUES));
        models.add(new Model("1301", pulsator, "XQB90-59Bi", "69371301", PULSATOR, PULSATOR_VALUES));
        models.add(new Model("1302", pulsator, "XQB90-59ADi", "69371302", PULSATOR + ",XZ02", PULSATOR_VALUES + ",1"));
        models.add(new Model("1303", pulsator, "XQB90-55ASDiF", "69371303", PULSATOR + ",XZ02", PULSATOR_VALUES + ",1"));
        models.add(new Model("2101", fridge, "BCD-450WGI", "69372101", "", ""));
        models.add(new Model("2102", fridge, "BCD-301WPI", "69372102", "", ""));
        models.add(new Model("3101", purifier, "RO-400A", "69373101", "", ""));
        for (String[] a : APPLIANCES) {
            Device device = new Device();
            device.id = a[0];
            device.secret = deviceKey(a[0]);
            device.type = a[1];
            device.model = a[2];
            device.nick = a[3];
            device.subtype = "1";
            device.protocol = 5;
            device.protVer = 1;
            device.mqttPassword = new BigInteger(64, random).toString(16);
            devices.put(device.id, device);
            MacBinding binding = new MacBinding();
            binding.model = modelNamed(a[4]);
            macs.put(a[0], binding);
        }

        // The upgrade service's catalogue: the app (manifest versionCode 1) and one newer release.
        // The files are placeholders of the packages, not packages.
        String appKey = "YOUR_NANKIN_APP_KEY";
        List<Release> app = new ArrayList<>();
        app.add(new Release(1, "1.0", "首个版本", ("release 1.0 of " + appKey).getBytes(StandardCharsets.UTF_8)));
        app.add(new Release(2, "1.1", "修复已知问题", ("release 1.1 of " + appKey).getBytes(StandardCharsets.UTF_8)));
        releases.put(appKey, app);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : ".");
        CloudStandIn cloud = new CloudStandIn(dir);
        new FileWriter(new File(dir, "sms.txt"), true).close();
        cloud.start();
    }

    void start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
        HttpServer app = HttpServer.create(new InetSocketAddress(8188), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(stubsDir, "cloud.p12"))));
        for (HttpServer server : new HttpServer[]{http, https, app}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("listening on 80, 443 and 8188");
    }

    static SSLContext sslContext(File keyStoreFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---------------------------------------------------------------------------------------
    // Routing: the site comes from the Host header, the call from the path below the site's base.

    void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.headers = exchange.getRequestHeaders();
            call.scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            String host = call.headers.getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getRawPath();
            parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
            byte[] raw = readAll(exchange.getRequestBody());
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                call.body = Json.object(Json.parse(text));
            }
            log(call.method + " " + call.scheme + "://" + host + path
                    + (call.query.isEmpty() ? "" : " " + call.query) + (text.isEmpty() ? "" : " " + text));

            if (exchange.getLocalAddress().getPort() == 8188) {
                call.site = "app";
                call.path = host + path;
            } else if (host.equals(PASSPORT_HOST) || host.equals("passportsb.app.devicecloud.example")) {
                call.site = "passport";
                call.path = strip(path, "/v1/");
            } else if (host.equals("hci.app.devicecloud.example")) {
                call.site = "smart";
                call.path = strip(path, "/shv2/");
            } else if (host.equals("api.example") && call.scheme.equals("https")) {
                call.site = "share";
                call.path = strip(path, "/shv2/");
            } else if (host.equals("upgrade.app.example")) {
                call.site = "upgrade";
                call.path = strip(path, "/");
            }
            if (call.site != null && call.path != null) {
                if (call.method.equals("GET") && call.site.equals("passport") && call.path.startsWith("avatar/")) {
                    serveAvatar(exchange, call.path.substring("avatar/".length()));
                    return;
                }
                if (call.method.equals("GET") && call.site.equals("upgrade") && call.path.startsWith("files/")) {
                    serveRelease(exchange, call.path.substring("files/".length()));
                    return;
                }
                Map<String, Object> reply;
                try {
                    synchronized (this) {
                        reply = answer(call);
                    }
                } catch (Refused refused) {
                    reply = reply(refused.code, refused.getMessage());
                }
                if (reply != null) {
                    log("  -> " + Json.write(reply));
                    send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            log("  -> 404");
            send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to a known call, or null for an unknown one. */
    Map<String, Object> answer(Call c) throws Refused {
        String key = c.site + " " + c.path;
        switch (key) {
            case "passport captcha/mobile/send":
                return sendCode(c);
            case "passport captcha/mobile/validate":
                checkCode(c.need("mobile"), c.need("captcha"));
                return reply(OK, "ok");
            case "passport user/register/mobile":
                return register(c);
            case "passport account/reglogin/mobile":
                return registerLogin(c);
            case "passport account/login/mobile":
                return passwordLogin(c);
            case "passport account/autologin":
                return autoLogin(c);
            case "passport user/password-reset/mobile":
                return resetPassword(c);
            case "passport user/password/change":
                return changePassword(c);
            case "passport user/profile/get":
                return profile(account(c));
            case "passport user/profile/update":
                return updateProfile(c);
            case "passport user/avatar-base64/upload":
                return uploadAvatar(c);
            case "smart account/v1/push/register":
                return registerPush(c);
            case "smart account/v1/smartdevice/activation":
                return activate(c);
            case "smart account/v1/smartdevice/rename":
                return renameDevice(c);
            case "smart account/v1/device/getstatus":
                return bindStatus(c);
            case "smart account/v1/user/bind/device":
                return bind(c);
            case "smart account/v1/user/unbind/device":
                return unbind(c);
            case "smart account/v1/user/getinfo":
                return deviceList(c);
            case "smart account/v1/get/mqtt/info":
                return mqttAccount(c);
            case "share weblogin/client/getmark":
                return shareMark(c);
            case "share account/v1/user/authorized":
                return authorize(c);
            case "share account/v1/device/getinfo":
                return sharedUsers(c);
            case "share account/v1/user/unauthorized":
                return unauthorize(c);
            case "upgrade check":
                return upgradeCheck(c);
            case "app api.example/obbetia/device/list.json":
                return appKinds();
            case "app api.example/obbetia/app/getModelTypeByDeviceId.json":
                return appModelTypes(c);
            case "app api.example/obbetia/app/getModelByTypeId.json":
                return appModelsOfType(c);
            case "app models.example/app/getModelByCode.json":
                return appModelsByCode(c);
            case "app devices.example/obbetia/app/getModelAllByMac.json":
            case "app device-api.example/service/app/getModelAllByMac.json":
                return appModelsByMac(c);
            case "app device-api.example/obbetia/app/getModelByMac.json":
                return appFunctions(c);
            case "app api.example/obbetia/app/addBindInfo.json":
            case "app device-api.example/service/app/addBindInfo.json":
                return appBind(c);
            default:
                return null;
        }
    }

    static String strip(String path, String base) {
        return path.startsWith(base) ? path.substring(base.length()) : null;
    }

    // ---------------------------------------------------------------------------------------
    // Accounts

    Map<String, Object> sendCode(Call c) throws Refused {
        String mobile = c.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refused(BAD_PARAMETER, "请求参数错误: mobile");
        }
        String bid = c.str("bid");
        if (String.valueOf(BID_REGISTER).equals(bid) && usersByMobile.containsKey(mobile)) {
            throw new Refused(MOBILE_TAKEN, "该手机号已注册");
        }
        if (String.valueOf(BID_RESET_PASSWORD).equals(bid) && !usersByMobile.containsKey(mobile)) {
            throw new Refused(NO_ACCOUNT, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new SentCode(code, System.currentTimeMillis()));
        try (FileWriter out = new FileWriter(new File(stubsDir, "sms.txt"), true)) {
            out.write(mobile + " " + code + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        log("  SMS to " + mobile + ": " + code);
        return reply(OK, "ok");
    }

    void checkCode(String mobile, String code) throws Refused {
        SentCode sent = codes.get(mobile);
        if (sent == null || !sent.code.equals(code) || System.currentTimeMillis() - sent.sent > CODE_LIFETIME_MS) {
            throw new Refused(WRONG_CODE, "验证码错误");
        }
    }

    Map<String, Object> register(Call c) throws Refused {
        String mobile = c.need("mobile");
        String password = c.need("password");
        String captcha = c.need("captcha");
        if (usersByMobile.containsKey(mobile)) {
            throw new Refused(MOBILE_TAKEN, "该手机号已注册");
        }
        checkCode(mobile, captcha);
        codes.remove(mobile);
        User user = newUser(mobile, password);
        user.nick = c.str("nick_name");
        return loginReply(user);
    }

    Map<String, Object> registerLogin(Call c) throws Refused {
        String mobile = c.need("mobile");
        checkCode(mobile, c.need("captcha"));
        codes.remove(mobile);
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = newUser(mobile, null);
        }
        return loginReply(user);
    }

    Map<String, Object> passwordLogin(Call c) throws Refused {
        User user = usersByMobile.get(c.need("mobile"));
        String password = c.need("password");
        if (user == null) {
            throw new Refused(NO_ACCOUNT, "该手机号未注册");
        }
        if (!password.equals(user.password)) {
            throw new Refused(WRONG_PASSWORD, "密码错误");
        }
        return loginReply(user);
    }

    /** Trades a valid token (ak) of the user for a new one; the old one stops working. */
    Map<String, Object> autoLogin(Call c) throws Refused {
        String uid = c.need("uid");
        String ak = c.need("ak");
        Token token = tokens.get(ak);
        if (token == null || !token.uid.equals(uid)) {
            throw new Refused(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (System.currentTimeMillis() - token.issued > TOKEN_LIFETIME_MS) {
            throw new Refused(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        tokens.remove(ak);
        return loginReply(usersByUid.get(uid));
    }

    Map<String, Object> resetPassword(Call c) throws Refused {
        String mobile = c.need("mobile");
        String password = c.need("password");
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new Refused(NO_ACCOUNT, "该手机号未注册");
        }
        checkCode(mobile, c.need("captcha"));
        codes.remove(mobile);
        user.password = password;
        return reply(OK, "ok");
    }

    Map<String, Object> changePassword(Call c) throws Refused {
        User user = account(c);
        String oldPassword = c.need("old_password");
        String newPassword = c.need("new_password");
        if (!oldPassword.equals(user.password)) {
            throw new Refused(WRONG_PASSWORD, "密码错误");
        }
        user.password = newPassword;
        return reply(OK, "ok");
    }

    User newUser(String mobile, String password) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.mobile = mobile;
        user.password = password;
        user.inviteCode = Long.toString(Long.parseLong(user.uid) * 7919L, 36).toUpperCase();
        usersByMobile.put(mobile, user);
        usersByUid.put(user.uid, user);
        return user;
    }

    Map<String, Object> loginReply(User user) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, new Token(user.uid, System.currentTimeMillis()));
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("uid", user.uid);
        reply.put("token", token);
        return reply;
    }

    /** The user a call is made for: its headers uid and token must name a live token. */
    User account(Call c) throws Refused {
        String uid = c.headers.getFirst("uid");
        Token token = tokens.get(String.valueOf(c.headers.getFirst("token")));
        if (uid == null || token == null || !token.uid.equals(uid)) {
            throw new Refused(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (System.currentTimeMillis() - token.issued > TOKEN_LIFETIME_MS) {
            throw new Refused(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return usersByUid.get(uid);
    }

    // ---------------------------------------------------------------------------------------
    // Profile and avatar

    Map<String, Object> profile(User user) {
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("avatar", user.avatar);
        reply.put("birthday", user.birthday);
        reply.put("gender", user.gender);
        reply.put("invite_code", user.inviteCode);
        reply.put("mobile", user.mobile);
        reply.put("nick_name", user.nick);
        return reply;
    }

    /** Fields left out of the body keep their value; the mobile is the account's and stays. */
    Map<String, Object> updateProfile(Call c) throws Refused {
        User user = account(c);
        if (c.str("nick_name") != null) {
            user.nick = c.str("nick_name");
        }
        if (c.str("birthday") != null) {
            user.birthday = c.str("birthday");
        }
        if (c.str("gender") != null) {
            user.gender = Integer.parseInt(c.str("gender"));
        }
        if (c.str("avatar") != null) {
            user.avatar = c.str("avatar");
        }
        return reply(OK, "ok");
    }

    Map<String, Object> uploadAvatar(Call c) throws Refused {
        User user = account(c);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(c.need("avatar"));
        } catch (IllegalArgumentException e) {
            throw new Refused(BAD_PARAMETER, "请求参数错误: avatar");
        }
        String hash = md5(image);
        user.avatarBytes = image;
        user.avatar = "https://" + PASSPORT_HOST + "/v1/avatar/" + user.uid + "?h=" + hash;
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("hash", hash);
        reply.put("url", user.avatar);
        return reply;
    }

    void serveAvatar(HttpExchange exchange, String uid) throws IOException {
        byte[] image;
        synchronized (this) {
            User user = usersByUid.get(uid);
            image = user == null ? null : user.avatarBytes;
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", image);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Push registration: a registration id belongs to the account that registered it last.

    Map<String, Object> registerPush(Call c) throws Refused {
        User user = account(c);
        String rid = c.need("rid");
        pushOwners.put(rid, user.uid);
        log("  push id " + rid + " -> uid " + user.uid);
        return reply(OK, "ok");
    }

    // ---------------------------------------------------------------------------------------
    // Devices: activation, bind status, binding, the user's list, the MQTT account

    /** The phone activates a device on its behalf: the cloud learns it, or what changed about it. */
    Map<String, Object> activate(Call c) throws Refused {
        String id = c.need("deviceid");
        String secret = c.need("secret");
        String type = c.need("type");
        Device device = devices.get(id);
        if (device == null) {
            device = new Device();
            device.id = id;
            device.secret = secret;
            device.mqttPassword = new BigInteger(64, random).toString(16);
            devices.put(id, device);
        } else if (!device.secret.equals(secret)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        device.type = type;
        device.subtype = c.str("subtype");
        device.model = c.str("model");
        device.nick = c.str("nick");
        device.brand = c.str("brand");
        device.chipOs = c.str("chip_os");
        device.wifi = c.str("wifi");
        device.protocol = number(c.str("protocol"));
        device.protVer = number(c.str("prot_ver"));
        device.firmVer = number(c.str("firm_ver"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("un", device.id);
        data.put("pw", device.mqttPassword);
        data.put("key", device.secret);
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", data);
        return reply;
    }

    /** A module that took a new name tells it, with its key: the user's device list carries it. */
    Map<String, Object> renameDevice(Call c) throws Refused {
        Device device = knownDevice(c.need("deviceid"));
        if (!device.secret.equals(c.need("secret"))) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        device.nick = c.need("nick");
        return reply(OK, "ok");
    }

    Map<String, Object> bindStatus(Call c) throws Refused {
        Device device = devices.get(c.need("deviceid"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (device == null) {
            data.put("status_code", NOT_ACTIVATED);
            data.put("status_desc", "not activated");
        } else if (device.owner == null) {
            data.put("status_code", ACTIVATED);
            data.put("status_desc", "activated");
        } else {
            data.put("status_code", BOUND);
            data.put("status_desc", "bound");
        }
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", data);
        return reply;
    }

    Map<String, Object> bind(Call c) throws Refused {
        User user = account(c);
        sameUser(user, c.need("uid"));
        Device device = knownDevice(c.need("deviceid"));
        if (device.owner != null && !device.owner.equals(user.uid)) {
            throw new Refused(BOUND_TO_OTHER, "设备已被绑定");
        }
        device.owner = user.uid;
        return reply(OK, "ok");
    }

    /** The owner unbinds the device (and its shares go); a user it is shared with drops the share. */
    Map<String, Object> unbind(Call c) throws Refused {
        User user = account(c);
        sameUser(user, c.need("uid"));
        Device device = knownDevice(c.need("deviceid"));
        if (user.uid.equals(device.owner)) {
            device.owner = null;
            device.sharedWith.clear();
            marks.values().removeIf(mark -> mark.deviceId.equals(device.id));
        } else if (!device.sharedWith.remove(user.uid)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        return reply(OK, "ok");
    }

    /** The devices bound to the user ("fau") and those shared with the user ("tau"). */
    Map<String, Object> deviceList(Call c) throws Refused {
        User user = account(c);
        sameUser(user, c.need("id"));
        List<Object> list = new ArrayList<>();
        for (Device device : devices.values()) {
            boolean mine = user.uid.equals(device.owner);
            if (!mine && !device.sharedWith.contains(user.uid)) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("type", device.type);
            info.put("subtype", device.subtype);
            info.put("nick", device.nick);
            info.put("key", device.secret);
            info.put("model", device.model);
            info.put("channel", SDK_CHANNEL);
            info.put("firm_ver", device.firmVer);
            info.put("chip_os", device.chipOs);
            info.put("prot_ver", device.protVer);
            info.put("wifi", device.wifi);
            info.put("protocol", device.protocol);
            Map<String, Object> datum = new LinkedHashMap<>();
            datum.put("info", info);
            datum.put("sharenum", mine ? device.sharedWith.size() : 0);
            datum.put("au", mine ? "fau" : "tau");
            datum.put("deviceid", device.id);
            list.add(datum);
        }
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", list);
        return reply;
    }

    Map<String, Object> mqttAccount(Call c) throws Refused {
        User user = account(c);
        if (user.mqttPassword == null) {
            user.mqttPassword = new BigInteger(64, random).toString(16);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("un", user.uid);
        data.put("pw", user.mqttPassword);
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", data);
        return reply;
    }

    Device knownDevice(String id) throws Refused {
        Device device = devices.get(id);
        if (device == null) {
            throw new Refused(UNKNOWN_DEVICE_OR_MARK, "设备或分享码不存在");
        }
        return device;
    }

    static void sameUser(User user, String uid) throws Refused {
        if (!user.uid.equals(uid)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
    }

    static Integer number(String value) {
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    // ---------------------------------------------------------------------------------------
    // Sharing: the owner gets a mark for a device, another user redeems it and the device is
    // shared with that user until the owner revokes it.

    Map<String, Object> shareMark(Call c) throws Refused {
        User user = account(c);
        Device device = knownDevice(c.need("deviceid"));
        if (!user.uid.equals(device.owner)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        // 32 characters: the SDK encrypts the mark with AES without padding.
        String mark = String.format("%032x", new BigInteger(128, random));
        marks.put(mark, new Mark(device.id, user.uid, System.currentTimeMillis()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mark", mark);
        data.put("busy_time", 0);
        data.put("free_time", (int) (MARK_LIFETIME_MS / 1000));
        data.put("expire_second", (int) (MARK_LIFETIME_MS / 1000));
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", data);
        return reply;
    }

    Map<String, Object> authorize(Call c) throws Refused {
        User user = account(c);
        String tuid = c.str("tuid");
        if (tuid != null) {
            sameUser(user, tuid);
        }
        Mark mark = marks.get(c.need("mark"));
        if (mark == null || System.currentTimeMillis() - mark.issued > MARK_LIFETIME_MS) {
            throw new Refused(UNKNOWN_DEVICE_OR_MARK, "设备或分享码不存在");
        }
        Device device = knownDevice(mark.deviceId);
        if (!mark.owner.equals(device.owner) || user.uid.equals(device.owner)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        if (!device.sharedWith.contains(user.uid)) {
            device.sharedWith.add(user.uid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceid", device.id);
        data.put("uid", device.owner);
        data.put("tuid", user.uid);
        data.put("nick", device.nick);
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", data);
        return reply;
    }

    Map<String, Object> sharedUsers(Call c) throws Refused {
        User user = account(c);
        Device device = knownDevice(c.need("id"));
        if (!user.uid.equals(device.owner)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        List<Object> list = new ArrayList<>();
        for (String uid : device.sharedWith) {
            User shared = usersByUid.get(uid);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("nick", shared.nick != null ? shared.nick : shared.mobile);
            entry.put("uid", shared.uid);
            entry.put("channel", SDK_CHANNEL);
            entry.put("avatar", shared.avatar);
            list.add(entry);
        }
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", list);
        return reply;
    }

    /** The owner revokes a share, or the user it is shared with gives it up. */
    Map<String, Object> unauthorize(Call c) throws Refused {
        User user = account(c);
        sameUser(user, c.need("uid"));
        String tuid = c.need("tuid");
        Device device = knownDevice(c.need("deviceid"));
        if (!user.uid.equals(device.owner) && !user.uid.equals(tuid)) {
            throw new Refused(NOT_ALLOWED, "没有权限");
        }
        if (!device.sharedWith.remove(tuid)) {
            throw new Refused(UNKNOWN_DEVICE_OR_MARK, "设备或分享码不存在");
        }
        return reply(OK, "ok");
    }

    // ---------------------------------------------------------------------------------------
    // Upgrades: code 0 with the newer releases for the app key, code 1 (and no data) when the
    // caller's version code is the newest.

    Map<String, Object> upgradeCheck(Call c) throws Refused {
        List<Release> known = releases.get(c.need("appkey"));
        int vc;
        try {
            vc = Integer.parseInt(c.need("vc"));
        } catch (NumberFormatException e) {
            throw new Refused(BAD_PARAMETER, "请求参数错误: vc");
        }
        if (known == null) {
            throw new Refused(BAD_PARAMETER, "请求参数错误: appkey");
        }
        List<Object> newer = new ArrayList<>();
        for (Release release : known) {
            if (release.vc > vc) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("checksum", md5(release.file));
                info.put("content", release.content);
                info.put("filesize", release.file.length);
                info.put("url", "https://upgrade.app.example/files/" + c.str("appkey") + "/" + release.vc);
                info.put("vc", release.vc);
                info.put("version", release.version);
                newer.add(0, info);
            }
        }
        if (newer.isEmpty()) {
            return reply(1, "no newer release");
        }
        Map<String, Object> reply = reply(OK, "ok");
        reply.put("data", newer);
        return reply;
    }

    void serveRelease(HttpExchange exchange, String appKeyAndVc) throws IOException {
        byte[] file = null;
        synchronized (this) {
            int slash = appKeyAndVc.lastIndexOf('/');
            List<Release> known = slash < 0 ? null : releases.get(appKeyAndVc.substring(0, slash));
            if (known != null) {
                for (Release release : known) {
                    if (String.valueOf(release.vc).equals(appKeyAndVc.substring(slash + 1))) {
                        file = release.file;
                    }
                }
            }
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "no such release".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", file);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The app maker's service: its catalogue and the MACs bound to models and mobiles

    Map<String, Object> appKinds() {
        List<Object> list = new ArrayList<>();
        for (String[] kind : kinds) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", kind[0]);
            entry.put("device_name", kind[1]);
            list.add(entry);
        }
        return appReply("0", list);
    }

    Map<String, Object> appModelTypes(Call c) {
        String kindId = c.str("deviceId");
        if (kindId == null) {
            return appReply("1", null);
        }
        List<Object> list = new ArrayList<>();
        for (ModelType type : modelTypes) {
            if (type.kindId.equals(kindId)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", type.id);
                entry.put("type_name", type.name);
                entry.put("device_id", type.kindId);
                entry.put("protocol", type.protocol);
                list.add(entry);
            }
        }
        return appReply("0", list);
    }

    Map<String, Object> appModelsOfType(Call c) {
        String typeId = c.str("typeId");
        if (typeId == null) {
            return appReply("1", null);
        }
        List<Object> list = new ArrayList<>();
        for (Model model : models) {
            if (model.type.id.equals(typeId)) {
                list.add(modelEntry(model, null));
            }
        }
        return appReply("0", list);
    }

    Map<String, Object> appModelsByCode(Call c) {
        String code = c.str("code");
        if (code == null || code.isEmpty()) {
            return appReply("1", null);
        }
        List<Object> list = new ArrayList<>();
        for (Model model : models) {
            if (code.startsWith(model.bodyCode)) {
                list.add(modelEntry(model, null));
            }
        }
        return appReply("0", list);
    }

    /** mac is a list of quoted MACs: 'A','B'. */
    Map<String, Object> appModelsByMac(Call c) {
        String param = c.str("mac");
        if (param == null) {
            return appReply("1", null);
        }
        List<Object> list = new ArrayList<>();
        for (String quoted : param.split(",")) {
            String mac = quoted.trim().replace("'", "");
            MacBinding binding = macs.get(mac);
            if (binding != null) {
                list.add(modelEntry(binding.model, mac));
            }
        }
        return appReply("0", list);
    }

    Map<String, Object> appFunctions(Call c) {
        String mac = c.str("mac");
        if (mac == null) {
            return appReply("1", null);
        }
        List<Object> list = new ArrayList<>();
        MacBinding binding = macs.get(mac.replace("'", ""));
        if (binding != null) {
            Model model = binding.model;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("device_name", kindName(model.type.kindId));
            entry.put("model_type", model.type.name);
            entry.put("protocol", model.type.protocol);
            entry.put("protocol_name", model.name);
            entry.put("protocol_child", "");
            entry.put("code", model.functionCodes);
            entry.put("protocol_code", model.protocolCodes);
            list.add(entry);
        }
        return appReply("0", list);
    }

    /** Records that the appliance with this MAC is of the model (named, or found by body code) and bound to the mobile. */
    Map<String, Object> appBind(Call c) {
        String mac = c.str("mac");
        String mobile = c.str("mobile");
        String code = c.str("code");
        String modelName = c.str("modelName");
        if (mac == null || mobile == null || (code == null && modelName == null)) {
            return appReply("1", null);
        }
        Model model = null;
        if (code != null) {
            for (Model m : models) {
                if (code.startsWith(m.bodyCode)) {
                    model = m;
                }
            }
        } else {
            model = modelNamed(modelName);
        }
        if (model == null) {
            return appReply("2", null);
        }
        MacBinding binding = macs.computeIfAbsent(mac, k -> new MacBinding());
        binding.model = model;
        binding.mobile = mobile;
        return appReply("0", null);
    }

    Model modelNamed(String name) {
        for (Model model : models) {
            if (model.name.equals(name)) {
                return model;
            }
        }
        return null;
    }

    String kindName(String kindId) {
        for (String[] kind : kinds) {
            if (kind[0].equals(kindId)) {
                return kind[1];
            }
        }
        return null;
    }

    static Map<String, Object> modelEntry(Model model, String mac) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", model.id);
        entry.put("model_name", model.name);
        entry.put("protocol", model.type.protocol);
        entry.put("type", model.type.name);
        entry.put("type_id", model.type.id);
        if (mac != null) {
            entry.put("mac", mac);
        }
        return entry;
    }

    static Map<String, Object> appReply(String errCode, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errCode", errCode);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Plumbing

    static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The key of a module: characters 8 to 24 of the MD5 hex of its lower-case UID and the SDK's salt (iot/bind/SkyActivate). */
    static String deviceKey(String uid) {
        return md5((uid.toLowerCase() + "_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8)).substring(8, 24);
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JSON reader and writer: objects become LinkedHashMaps, arrays ArrayLists, numbers Doubles. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + json.i);
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object value) {
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("not a JSON object");
            }
            return (Map<String, Object>) value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (ch == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (ch == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.parseDouble(s.substring(start, i));
        }

        private void expect(char ch) {
            if (s.charAt(i) != ch) {
                throw new IllegalArgumentException("expected " + ch + " at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char ch = s.charAt(i++);
                if (ch == '"') {
                    return out.toString();
                }
                if (ch == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(ch);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char ch : ((String) value).toCharArray()) {
                    if (ch == '"' || ch == '\\') {
                        out.append('\\').append(ch);
                    } else if (ch < 0x20) {
                        out.append(String.format("\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
