/*
 * Decodes the Wi-Fi module's basic-info reply and builds the matching query frame. fromBytes
 * checks the frame type and sub-command, then initFromBuffer lets the base class parse the header
 * and reads six single-byte fields, followed by an optional 16-byte OTA app key, from mBuffer.
 * When the key is absent, the three chip bytes form a product ID that is looked up in a static
 * table of default keys. Whichever key is found is passed to setModuleAppKey.
 */
package com.obbetia.iot.data;

import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SkyDataWifiInfoOperate extends SkyDataBase {
    private byte mMcuConnOK = 0;
    private byte mChipBrand = 0;
    private byte mChipModel = 0;
    private byte mChipMfg = 0;
    private byte mDeviceType = 0;
    private byte mDeviceModel = 0;
    /**
     * Fixed at 16 bytes; its length is both the threshold for deciding whether a key was sent and
     * the number of bytes read into it.
     */
    private byte[] mOtaAppKey = new byte[16];

    public static final String DELAN_FirmwareKEY = "YOUR_DELAN_FIRMWARE_KEY";
    public static final int DELAN_FIRMWARE_ID = 0x00000200;
    public static final String NANJING_FirmwareKEY = "YOUR_NANJING_FIRMWARE_KEY";
    public static final int NANJING_FIRMWARE_ID = 0x00020001;

    /**
     * Filled once by the static block with two product ID to key entries and only read after that.
     */
    private static final Map<Integer, String> sId2AppKeyMap = new HashMap<>(2);

    /**
     * 为方便模组获取默认出厂的appkey,将产品ID与默认固件key写死在sId2AppKeyMap，
     * 模组未上报appkey时按产品ID查找默认appkey。
     */
    static {
        sId2AppKeyMap.put(NANJING_FIRMWARE_ID, NANJING_FirmwareKEY);
        sId2AppKeyMap.put(DELAN_FIRMWARE_ID, DELAN_FirmwareKEY);
    }

    protected SkyDataWifiInfoOperate(ModuleCmdType moduleCmdType, WifiCommCmd subcmd) {
        super(moduleCmdType, subcmd);
    }

    protected SkyDataWifiInfoOperate(ModuleCmdType moduleCmdType, WifiCommCmd subcmd, byte deviceddr) {
        super(moduleCmdType, subcmd, deviceddr);
    }

    public byte getMcuConnOK() {
        return mMcuConnOK;
    }

    public byte getChipBrand() {
        return mChipBrand;
    }

    public byte getChipModel() {
        return mChipModel;
    }

    public byte getChipMfg() {
        return mChipMfg;
    }

    public byte getDeviceType() {
        return mDeviceType;
    }

    public byte getDeviceModel() {
        return mDeviceModel;
    }

    public byte[] getOtaAppKey() {
        return mOtaAppKey;
    }

    @Override
    protected boolean initFromBuffer(ByteBuffer byteBuffer) {
        boolean result = super.initFromBuffer(byteBuffer);
        if (!result) {
            return false;
        }

        // The six fields are read in frame order, one byte each, from where the base parse left
        // mBuffer.
        mMcuConnOK = mBuffer.get();
        mChipBrand = mBuffer.get();
        mChipModel = mBuffer.get();
        mChipMfg = mBuffer.get();
        mDeviceType = mBuffer.get();
        mDeviceModel = mBuffer.get();

        // Fewer than 16 remaining bytes means no key was reported, and a partial key is not read.
        if (mBuffer.remaining() < mOtaAppKey.length) {
            Logger.i("SkyDataWifiInfoOperate initFromBuffer not have appkey");
            // Masking keeps each byte in 0..255 before shifting, so brand 0x02, model 0x00 and mfg
            // 0x01 give 0x00020001, which matches NANJING_FIRMWARE_ID.
            int id = ((mChipBrand & 0xff) << 16) + ((mChipModel & 0xff) << 8) + (mChipMfg & 0xff);
            for(Map.Entry<Integer, String> entry : sId2AppKeyMap.entrySet()) {
                if (entry.getKey() == id) {
                    setModuleAppKey(entry.getValue());
                    Logger.i("find default appkey");
                    break;
                }
            }
            // Success is reported even when no default matches, in which case no app key is set
            // and mOtaAppKey stays unfilled.
            return true;
        }
        mBuffer.get(mOtaAppKey);

        // The reported key is passed on as a hex string of its 16 bytes.
        setModuleAppKey(HexByteConver.byte2HexStr(mOtaAppKey,true));

        return true;
    }

    public static SkyDataWifiInfoOperate fromBytes(byte []recv) {
        // Returns null for a frame that is not a BASIC_INFO status response, or one the parse
        // rejects.
        if(!CmdPack.check(recv, ModuleCmdType.WIFI_STATUS_RESPOND, WifiCommCmd.BASIC_INFO)) {
            return null;
        }

        SkyDataWifiInfoOperate operate = new SkyDataWifiInfoOperate(ModuleCmdType.WIFI_STATUS_RESPOND, WifiCommCmd.BASIC_INFO);
        boolean isSuc = operate.initFromBuffer(ByteBuffer.wrap(recv));
        if (!isSuc) {
            return null;
        }

        return operate;
    }

    public static byte[] getQueryWifiInfoBytes() {
        // The query is a status request addressed to the Wi-Fi module's address from DeviceAddr.
        return new SkyDataWifiInfoOperate(ModuleCmdType.WIFI_STATUS_REQUEST,
                WifiCommCmd.BASIC_INFO, DeviceAddr.WIFI_MODULE.getDeviceddr()).getBytes();
    }


    @Override
    public String toString() {
        return "SkyDataWifiInfoOperate{" +
                "SkyDataBase=" + super.toString() +
                "mMcuConnOK=" + mMcuConnOK +
                ", mChipBrand=" + mChipBrand +
                ", mChipModel=" + mChipModel +
                ", mChipMfg=" + mChipMfg +
                ", mDeviceType=" + mDeviceType +
                ", mDeviceModel=" + mDeviceModel +
                ", mOtaAppKey=" + Arrays.toString(mOtaAppKey) +
                '}';
    }

    public static void main(String[] args) {
        // Demonstration that logs a query frame and then the parse of a sample response.
        byte []recv = getQueryWifiInfoBytes();

        Logger.i(HexByteConver.byte2HexStr(recv));
        Logger.i(HexByteConver.byte2HexStr(recv));

        Logger.i(fromBytes(HexByteConver.hexStr2Bytes("7A7AD5D1130000A80A6B01 00 00 02 00 01 00 1731EBDAB4F7F134DAD9D132B46ADC921C560B0B0B0B0B0B0B0B0B0B0B".replace(" ", ""))));
    }
}
