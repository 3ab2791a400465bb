/*
 * Exercises the SDK's device side end to end under Robolectric. Most steps start an asynchronous
 * call and wait on a callback or a polled condition before asserting. Each test uses a freshly
 * generated MAC, so its cloud and database rows practically never meet another test's. Add and
 * Delete results reach the test through the Operations listener registered in setUp, and sharing
 * results reach it through Auth. One-off callbacks store into single-element arrays that a lambda
 * can poll. Database state is read by reaching into DeviceDBDao's private helper, cache and reader
 * by reflection.
 */
package com.obbetia.device;

import static com.obbetia.StandIns.await;
import static com.obbetia.StandIns.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetia.API;
import com.obbetia.core.AuthFlag;
import com.obbetia.core.DataFrom;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;
import com.obbetia.discover.sky.SkyDiscover;
import com.obbetia.iot.auth.AuthInfo;
import com.obbetia.iot.auth.AuthUser;
import com.obbetia.iot.auth.PSAuthOperateType;
import com.obbetia.iot.auth.PassiveScanAuthInterface;
import com.obbetia.iot.auth.PassiveScanAuthListener;
import com.obbetia.iot.base.DeviceBindStatus;
import com.obbetia.iot.base.IDeviceBindStatusGetter;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.bind.ActivateListener;
import com.obbetia.iot.bind.Activator;
import com.obbetia.iot.data.SkyDataHttpOtaInfo;
import com.obbetia.iot.data.SkyDataWifiNameOperate;
import com.obbetia.iot.director.DeviceDirector;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.persistence.db.DeviceDBDao;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.persistence.POperateType;
import com.obbetia.utils.Base64;
import com.obbetia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

/**
 * Device jobs against the cloud stand-in (run through stubs/run): a discovered device is activated
 * and bound the way the SDK does it, then listed, renamed, shared and deleted through API; a
 * device kept disabled stays disabled when the list is read again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Context context;
    private DeviceManagerInterface devices;
    private LoginManagerInterface login;
    /**
     * Created with the test instance and registered in setUp, so it only sees Add and Delete
     * results reported after that.
     */
    private final Operations operations = new Operations();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        login = API.getLoginManager(context);
        devices = API.getDeviceManager(context);
        devices.addListener(operations);
    }

    @Test
    public void boundDeviceIsListedRenamedAndDeleted() throws Exception {
        register(context, "owner-pass");
        // A device that was never activated can't be added: the add reports failure code 40004
        // through the listener.
        DeviceTransmitSky unknown = discovered(newMac(), "Nobody's");
        devices.addDevice(unknown);
        assertEquals(40004, operations.expect(POperateType.Add, unknown));

        // Built by Utils.newInstance from the class name in SkyDiscover.BIND_STATUS_GETTER_CLASS
        // rather than constructed directly.
        IDeviceBindStatusGetter status = Utils.newInstance(context, SkyDiscover.BIND_STATUS_GETTER_CLASS);
        String mac = newMac();
        // Status moves from NOT_ACTIVATED to ACTIVATED after activation, then to BINDED after a
        // successful add; deleting at the end drops it back to ACTIVATED, not NOT_ACTIVATED.
        assertEquals(IDeviceBindStatusGetter.NOT_ACTIVATED, bindStatus(status, mac));
        DeviceTransmitSky washer = activated(mac, "Washer");
        assertEquals(IDeviceBindStatusGetter.ACTIVATED, bindStatus(status, mac));

        assertTrue(devices.addDevice(washer));
        // 0 means the listener reported success, since Operations maps any success to 0.
        assertEquals(0, operations.expect(POperateType.Add, washer));
        assertEquals(IDeviceBindStatusGetter.BINDED, bindStatus(status, mac));
        DeviceInf online = awaitListed(devices.getUserDevicesList(), mac, "Washer");
        // The owner's view of its own bound device carries both the IS_BIND and IS_MINE bits; a
        // guest given the device by sharing sees IS_BIND alone, as the sharing test checks.
        assertEquals(Integer.valueOf(AuthFlag.IS_BIND | AuthFlag.IS_MINE), ((DeviceTransmitSky) online).getAuthFlag());
        // getDeviceList is the local list, whose entry for the device is marked as coming from the
        // database.
        DeviceInf local = awaitListed(devices.getDeviceList(), mac, "Washer");
        assertEquals(DataFrom.DB, local.getFrom());
        assertEquals("Washer", storedName(mac));

        // The device reports its new name: the director renames it here and in the cloud.
        DeviceDirector director = (DeviceDirector) API.getDeviceDirector(context);
        // The payload from getUpdateNameOperate is fed to the director's transmit listener as if
        // the device had sent it; the new name shows at once in memory and in the database row,
        // while the cloud list only catches up on later refreshes.
        director.getTransmitListener().onReceiveData(local,
                SkyDataWifiNameOperate.getUpdateNameOperate("Kitchen").getBytes());
        assertEquals("Kitchen", devices.getDeviceByID(mac).getDeviceName());
        assertEquals("Kitchen", storedName(mac));
        // Up to ten refreshes, each waiting for a newer list timestamp; if the cloud never shows
        // the new name, the assert after the loop fails instead of the loop running on.
        for (int i = 0; i < 10 && !"Kitchen".equals(nameIn(devices.getUserDevicesList(), mac)); i++) {
            refresh();
        }
        assertEquals("Kitchen", nameIn(devices.getUserDevicesList(), mac));

        // The Delete result is matched on UID only, so expecting it against local while deleting
        // the object from getDeviceByID works because both carry the same MAC.
        assertTrue(devices.deleteDevice(devices.getDeviceByID(mac)));
        assertEquals(0, operations.expect(POperateType.Delete, local));
        // Removal from the memory list and from the cloud list can land at different times, so
        // both are polled together, and the row is checked only after both are gone.
        await("device gone", () -> devices.getDeviceByID(mac) == null && nameIn(devices.getUserDevicesList(), mac) == null);
        assertNull(storedName(mac));
        assertEquals(IDeviceBindStatusGetter.ACTIVATED, bindStatus(status, mac));
    }

    @Test
    public void deviceIsSharedByItsMarkAndRevoked() throws Exception {
        // register returns the mobile used, which logIn later needs to sign the owner back in.
        String owner = register(context, "owner-pass");
        String mac = newMac();
        DeviceTransmitSky purifier = activated(mac, "Purifier");
        devices.addDevice(purifier);
        assertEquals(0, operations.expect(POperateType.Add, purifier));
        Auth ownerSide = new Auth();
        PassiveScanAuthInterface ownerAuth = API.getPassiveScanAuth(context, ownerSide);
        // True here only means the request went out; the mark itself arrives later through
        // onScanCode.
        assertTrue(ownerAuth.requireShare(mac));
        await("share mark", () -> ownerSide.result != null);
        String mark = (String) ownerSide.take();

        logOut();
        // Once logged out, the user list no longer holds the owner's devices.
        assertNull(nameIn(devices.getUserDevicesList(), mac));
        String guestMobile = register(context, "guest-pass");
        // The guest UID is kept to compare with the shared-users list and to revoke the guest
        // later.
        String guest = login.getAccount(null).getUID();
        Auth guestSide = new Auth();
        PassiveScanAuthInterface guestAuth = API.getPassiveScanAuth(context, guestSide);
        // A mark the owner never issued is refused: onFail reports Auth_Req with 40004.
        assertTrue(guestAuth.requireAuth(Base64.encode(new byte[32], false)));
        await("refused mark", () -> guestSide.result != null);
        assertEquals(PSAuthOperateType.Auth_Req + " 40004", guestSide.take());
        // The guest cannot share what it does not own.
        guestAuth.requireShare(mac);
        await("refused share", () -> guestSide.result != null);
        assertEquals(PSAuthOperateType.Share + " 40003", guestSide.take());

        // With the owner's mark the guest is authorised, and the device then appears in the
        // guest's user list under the owner's name.
        assertTrue(guestAuth.requireAuth(mark));
        await("authorised", () -> guestSide.result != null);
        assertEquals(PSAuthOperateType.Auth_Req, guestSide.take());
        DeviceInf shared = awaitListed(devices.getUserDevicesList(), mac, "Purifier");
        assertEquals(Integer.valueOf(AuthFlag.IS_BIND), ((DeviceTransmitSky) shared).getAuthFlag());

        logOut();
        logIn(owner, "owner-pass");
        DeviceInf mine = awaitListed(devices.getUserDevicesList(), mac, "Purifier");
        // Back with the owner, the same device's flag now tells that it is shared.
        assertTrue(AuthFlag.as(((DeviceTransmitSky) mine).getAuthFlag()).isShared());
        assertTrue(ownerAuth.requireSharedUsers(mine));
        await("shared users", () -> ownerSide.result != null);
        // The guest is expected as the first user of the list delivered through onAuthUserList.
        assertEquals(guest, ((List<AuthUser>) ownerSide.take()).get(0).getUid());
        // unAuth removes one user's access by device MAC and user UID; the next requireSharedUsers
        // comes back empty.
        assertTrue(ownerAuth.unAuth(mac, guest));
        await("revoked", () -> ownerSide.result != null);
        assertEquals(PSAuthOperateType.UnAuth, ownerSide.take());
        ownerAuth.requireSharedUsers(mine);
        await("shared users", () -> ownerSide.result != null);
        assertTrue(((List<AuthUser>) ownerSide.take()).isEmpty());

        logOut();
        logIn(guestMobile, "guest-pass");
        // Refreshing makes sure the list checked was read after the revoke, not left over from
        // before it.
        refresh();
        assertNull(nameIn(devices.getUserDevicesList(), mac));
    }

    @Test
    public void firmwareCheckOffersNewerReleasesOnly() {
        // Holds either the success response or the failure code as an Integer, so one listener
        // serves all three checks.
        final Object[] result = {null};
        ResponseListener<List<SkyDataHttpOtaInfo.OtaInfo>, SkyDataHttpOtaInfo> listener =
                new ResponseListener<List<SkyDataHttpOtaInfo.OtaInfo>, SkyDataHttpOtaInfo>() {
                    @Override
                    public void onSuccess(List<SkyDataHttpOtaInfo.OtaInfo> data, SkyDataHttpOtaInfo response) {
                        // The response object, not the data list, is kept; its getOtaInfo gives
                        // the release offered, or null.
                        result[0] = response;
                    }

                    @Override
                    public void onFail(int code, String message) {
                        result[0] = code;
                    }
                };
        // Asking as version 1 is offered release 2 with a download URL; asking as version 2 gets a
        // response without a release; an unknown app key fails with 40001.
        SkyDataHttpOtaInfo.requireHttpOtaInfo("YOUR_NANKIN_APP_KEY", 1, listener);
        await("upgrade check", () -> result[0] != null);
        SkyDataHttpOtaInfo.OtaInfo newer = ((SkyDataHttpOtaInfo) result[0]).getOtaInfo();
        assertEquals(2, newer.getVc());
        assertNotNull(newer.getUrl());

        // Code 1: no newer release, which is an answer and not a failure.
        result[0] = null;
        SkyDataHttpOtaInfo.requireHttpOtaInfo("YOUR_NANKIN_APP_KEY", 2, listener);
        await("upgrade check", () -> result[0] != null);
        assertNull(((SkyDataHttpOtaInfo) result[0]).getOtaInfo());

        result[0] = null;
        SkyDataHttpOtaInfo.requireHttpOtaInfo("unknown-app", 1, listener);
        await("upgrade check", () -> result[0] != null);
        assertEquals(40001, result[0]);
    }

    @Test
    public void disabledDeviceIsReadBackDisabled() {
        // The singleton DAO the SDK uses; the test writes a row through it and then makes it
        // re-read its table.
        DeviceDBDao stored = DeviceDBDao.getInstance(context);
        DeviceInf disabled = new DeviceBuilder(discovered(newMac(), "Old washer")).enable(false).build();
        assertTrue(stored.insertDevice(disabled));
        // read from the database again, as when the app starts
        List<DeviceInf> items = ReflectionHelpers.getField(stored, "items");
        items.remove(disabled);
        ReflectionHelpers.callInstanceMethod(stored, "readDeviceList");
        List<DeviceInf> read = stored.getDatas();
        // indexOf finds the re-read entry by equals against the original; if none was read back it
        // gives -1 and get throws.
        assertFalse(read.get(read.indexOf(disabled)).isEnable());
        // Removes the row so that later reads of the table don't find this device.
        stored.delete(disabled);
    }

    /** A device as discovery reports it: unbound, not yet activated, no WAN. */
    private static DeviceTransmitSky discovered(String mac, String name) {
        // The MAC doubles as the device UID, so lookups by getDeviceUID, by getDeviceByID and by
        // the deviceList query all key on it.
        return (DeviceTransmitSky) DeviceBuilder.newBuilder().wan(null).version(1).auth(16)
                .from(DataFrom.Discovery).uid(mac).type(TARGET_TYPE.WASHING_MACHINE.getName()).name(name)
                .protocol(5).model(TARGET_NAME.WASHING_MACHINE_OBBETIA.getName()).ip("127.0.0.2").port(1998)
                .build();
    }

    /** Activates a discovered device the way SkyDiscover does when the cloud does not know it. */
    private DeviceTransmitSky activated(String mac, String name) {
        DeviceTransmitSky device = discovered(mac, name);
        // Built by Utils.newInstance from the class name in SkyDiscover.ACTIVATE_CLASS.
        Activator activator = Utils.newInstance(context, SkyDiscover.ACTIVATE_CLASS);
        // Null until a callback runs: true on onActivated, false on onActivateFailed. The wait
        // ends either way, and assertTrue then tells the two apart.
        final Boolean[] done = {null};
        activator.activate(device, new ActivateListener() {
            @Override
            public void onActivated(DeviceInf device) {
                done[0] = true;
            }

            @Override
            public void onActivateFailed(DeviceInf device) {
                done[0] = false;
            }
        });
        await("activation", () -> done[0] != null);
        assertTrue(done[0]);
        // Returns the same discovered object; callers add this instance to the device manager.
        return device;
    }

    /**
     * Returns the status code the getter reports for the MAC, or the negated error code on
     * failure. For example, onFail(40001) makes it return -40001, so a failure shows in an
     * assertEquals as a negative number.
     */
    private static int bindStatus(IDeviceBindStatusGetter getter, String mac) {
        final Integer[] code = {null};
        getter.getBindStatus(mac, new ResponseListener<DeviceBindStatus, ApiResponse<DeviceBindStatus>>() {
            @Override
            public void onSuccess(DeviceBindStatus status, ApiResponse<DeviceBindStatus> response) {
                code[0] = status.getStatusCode();
            }

            @Override
            public void onFail(int errorCode, String message) {
                code[0] = -errorCode;
            }
        });
        await("bind status", () -> code[0] != null);
        return code[0];
    }

    /**
     * Waits until the list shows the MAC with the given name, then returns that element from the
     * same list. It throws AssertionError if the element left the list in between.
     */
    private DeviceInf awaitListed(List<DeviceInf> list, String mac, String name) {
        await(mac + " listed as " + name, () -> name.equals(nameIn(list, mac)));
        for (DeviceInf device : list) {
            if (device.getDeviceUID().equals(mac)) {
                return device;
            }
        }
        throw new AssertionError();
    }

    /**
     * Null for a null list or a MAC not in it. It scans the array from toArray, so a list the SDK
     * changes during the scan is not iterated directly.
     */
    private static String nameIn(List<DeviceInf> list, String mac) {
        if (list != null) {
            for (DeviceInf device : list.toArray(new DeviceInf[0])) {
                if (device.getDeviceUID().equals(mac)) {
                    return device.getDeviceName();
                }
            }
        }
        return null;
    }

    private void refresh() {
        // The timestamp is taken before refreshList, so the wait only ends once a list newer than
        // this call has arrived.
        long before = devices.getUserDevicesListUpdateTime();
        devices.refreshList();
        await("device list", () -> devices.getUserDevicesListUpdateTime() > before);
    }

    /**
     * The name in the local database's row for the device, or null without a row. The database is
     * the one the SDK's DeviceDBDao opened (with the context it was first given).
     */
    private String storedName(String mac) throws Exception {
        // Reaches the private dbHelper field by reflection. rawQuery binds the MAC as an argument,
        // try-with-resources closes the cursor, and moveToFirst is false when no row matches,
        // giving null.
        Field helper = DeviceDBDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(DeviceDBDao.getInstance(context))).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT _devName FROM deviceList WHERE _devUID = ?", new String[]{mac})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void logIn(String mobile, String password) {
        // login only starts the request; the wait ends once the manager holds an account.
        login.login(mobile, password);
        await("login", () -> login.getAccount(null) != null);
    }

    private void logOut() {
        // Logout takes effect at once: the account is null straight after the call, with no wait.
        login.logout(login.getAccount(null));
        assertNull(login.getAccount(null));
    }

    private static String newMac() {
        // Forty random bits written as ten upper-case hex digits, zero-padded, after B0. For
        // example, 0x1A2B gives B00000001A2B, twelve characters in all.
        return String.format("B0%010X", new Random().nextLong() & 0xffffffffffL);
    }

    /** Records the results of device operations reported to DeviceManager listeners. */
    private static class Operations implements DeviceManagerListener {
        /**
         * type, device and result describe the latest Add or Delete report; a null result means
         * none is pending.
         */
        POperateType type;
        DeviceInf device;
        Integer result;

        @Override
        public void deviceListChanged(List<DeviceInf> deviceList) {
        }

        @Override
        public void deviceNameChanged(DeviceInf device) {
        }

        @Override
        public void onOperateResult(POperateType type, DeviceInf device, boolean success, int result) {
            // Other operation types are ignored, so they can't overwrite a pending Add or Delete
            // result.
            if (type == POperateType.Add || type == POperateType.Delete) {
                this.type = type;
                this.device = device;
                // Success becomes 0 whatever result says; a failure keeps its code, such as 40004.
                this.result = success ? 0 : result;
            }
        }

        /**
         * Waits for a pending result, checks its type and device UID, and clears it so the next
         * expect waits for a fresh report.
         */
        int expect(POperateType expected, DeviceInf on) {
            await(expected + " result", () -> result != null);
            assertEquals(expected, type);
            assertEquals(on.getDeviceUID(), device.getDeviceUID());
            int r = result;
            result = null;
            return r;
        }
    }

    /** Records what PassiveScanAuth reports: the mark, the user list, or "type code" on failure. */
    private static class Auth implements PassiveScanAuthListener {
        /**
         * The last callback's value: a String mark, a PSAuthOperateType on success, a "type code"
         * String on failure, or a List of AuthUser.
         */
        Object result;

        @Override
        public void onScanCode(String mark) {
            result = mark;
        }

        @Override
        public void onSuccuss(PSAuthOperateType type, AuthInfo info) {
            result = type;
        }

        @Override
        public void onFail(PSAuthOperateType type, int errno, String desc) {
            result = type + " " + errno;
        }

        @Override
        public void onAuthUserList(DeviceInf dev, List<AuthUser> users) {
            result = users;
        }

        /**
         * Returns the result and clears it, so the next wait on result != null waits for a new
         * callback.
         */
        Object take() {
            Object r = result;
            result = null;
            return r;
        }
    }
}
