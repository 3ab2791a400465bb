/*
 * Builds and parses Wi-Fi module name frames: a query with no name, and an update carrying a
 * one-byte length followed by the name bytes. Each constructor fixes a type and sub-command. The
 * name-bearing constructor and setName grow the header length by the encoded name plus its length
 * byte, and update appends those bytes to mBuffer. fromBytes picks the first registered type and
 * sub-command pair that the packet matches and parses the packet with it.
 */
package com.obbetia.iot.data;

import com.obbetia.core.TARGET_TYPE;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class SkyDataWifiNameOperate extends SkyDataBase {
    /**
     * The four pairs fromBytes accepts, covering requests and responses for both querying and
     * updating the name.
     */
    private static HashSet<CmdPack> sCmdPacks = new HashSet<>();
    private int nameLen = 0;
    private String name;
    static {
        sCmdPacks.add(new CmdPack(ModuleCmdType.WIFI_STATUS_RESPOND, WifiCommCmd.QUERY_NAME));
        sCmdPacks.add(new CmdPack(ModuleCmdType.WIFI_STATUS_RESPOND, WifiCommCmd.UPDATE_NAME));
        sCmdPacks.add(new CmdPack(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.QUERY_NAME));
        sCmdPacks.add(new CmdPack(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.UPDATE_NAME));
    }

    private SkyDataWifiNameOperate(byte deviceddr) {
        super(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.QUERY_NAME, deviceddr);
    }

    private SkyDataWifiNameOperate(CmdPack cmdPack) {
        super(cmdPack.mModuleCmdType, cmdPack.mSubcmd);
    }

    private SkyDataWifiNameOperate(String name, byte deviceddr) {
        super(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.UPDATE_NAME, deviceddr);
        this.name = name;
        nameLen = name.getBytes().length;
        // The frame length grows by one length byte plus the default-charset bytes of the name, so
        // "abc" adds 4.
        setLen((byte) (getLen() + 1 + nameLen));
    }

    @Override
    protected void update() {
        if(name != null) {
            byte[] b = name.getBytes();
            mBuffer.put((byte) b.length);
            mBuffer.put(b);
        }
    }


    @Override
    protected boolean initFromBuffer(ByteBuffer byteBuffer) {
        boolean result = super.initFromBuffer(byteBuffer);
        if (!result) {
            return false;
        }
        // A name query request has no payload, so parsing stops after the header.
        if (mModuleCmdType == ModuleCmdType.WIFI_STATUS_REQUEST && mSubcmd == WifiCommCmd.QUERY_NAME) {
            return true;
        }

        if (!byteBuffer.hasRemaining()) {
            return false;
        }
        // The length byte is read unsigned, giving 0 to 255.
        nameLen = byteBuffer.get() & 0xff;
        int offset = mBuffer.position();
        // The name must fit inside the backing array from the current offset, otherwise parsing
        // fails.
        if (offset < 0 || nameLen > byteBuffer.array().length - offset) {
            return false;
        }
        name = new String(byteBuffer.array(), offset, nameLen);

        return true;
    }

    /**
     * Returns null when no known type and sub-command pair matches or the packet cannot be parsed.
     */
    public static SkyDataWifiNameOperate fromBytes(byte []recv) {
        CmdPack cmdPack = null;
        for (CmdPack pack: sCmdPacks) {
            if(pack.check(recv)) {
                cmdPack = pack;
                break;
            }
        }
        if(cmdPack == null) {
            return null;
        }

        SkyDataWifiNameOperate skyDataWifiNameOperate = new SkyDataWifiNameOperate(cmdPack);
        if (!skyDataWifiNameOperate.initFromBuffer(ByteBuffer.wrap(recv))) {
            return null;
        }

        return skyDataWifiNameOperate;
    }

    public String getName() {
        return name;
    }

    public SkyDataWifiNameOperate setName(String name) {
        // A null name, or one equal to the current name, leaves the object unchanged.
        if (Utils.equals(this.name, name) || name == null) {
            Logger.i("SkyDataWifiNameOperate setName fail");
            return this;
        }

        boolean hadName = this.name != null;
        this.name = name;
        mNeedUpdateFlag = true;
        int tempLen = name.getBytes().length;
        // The length changes only for a first name or a different byte count: a first two-byte
        // name adds 3, and replacing a two-byte name with a three-byte one adds 1.
        if(!hadName || nameLen != tempLen) {
            // Drops the current buffer, whose size no longer fits the new length.
            mBuffer = null;
            // The first name also brings its length byte.
            setLen((byte) (getLen() - nameLen + tempLen + (hadName ? 0 : 1)));
            nameLen = tempLen;
        }


        return this;
    }

    public static SkyDataWifiNameOperate getUpdateNameOperate(String newName) {
        if(newName == null) {
            return null;
        }

        return new SkyDataWifiNameOperate(newName, DeviceAddr.WIFI_MODULE.getDeviceddr());
    }

    public static SkyDataWifiNameOperate getRequestNameOperate() {

        return new SkyDataWifiNameOperate(DeviceAddr.WIFI_MODULE.getDeviceddr());
    }

    public static byte[] getQueryNameBytes() {
        return new SkyDataWifiNameOperate(DeviceAddr.WIFI_MODULE.getDeviceddr()).getBytes();
    }



    public static void main(String[] args) {
        // Stops early when no address is known for the air conditioner type.
        Byte b = DeviceAddr.getDeviceAddrByte(TARGET_TYPE.AIR_CONDITIONER.getName());
        if(b == null) {
            return;
        }
        Logger.i(HexByteConver.byte2HexStr(getQueryNameBytes()));
    }
}
