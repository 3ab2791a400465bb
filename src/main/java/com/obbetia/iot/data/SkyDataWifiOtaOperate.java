/*
 * Carries the Wi-Fi module OTA exchange: a request holding a CRC32, an image size and a URL, and a
 * reply holding one update-state byte. setOtaInfo validates and stores the request fields and
 * grows the frame length. update then writes those fields to mBuffer in the same order.
 */
package com.obbetia.iot.data;

import com.obbetia.iot.setup.ByteIdProvider;
import com.obbetia.utils.Logger;

import java.nio.ByteBuffer;

public class SkyDataWifiOtaOperate extends SkyDataBase {
    private byte mUpdateState;
    private byte []mCrc32 = new byte[4];
    private int mSize = 0;
    private String mURL;

    public SkyDataWifiOtaOperate(ModuleCmdType moduleCmdType, WifiCommCmd subcmd, byte dstAddr) {
        super(moduleCmdType, subcmd, dstAddr);
    }

    protected SkyDataWifiOtaOperate(ModuleCmdType moduleCmdType, ByteIdProvider subcmd) {
        super(moduleCmdType, subcmd);
    }

    public byte getUpdateState() {
        return mUpdateState;
    }

    public byte[] getCrc32() {
        return mCrc32;
    }

    public int getSize() {
        return mSize;
    }

    public String getURL() {
        return mURL;
    }

    /**
     * Returns false and changes nothing when an argument is null, size is zero, or the frame would
     * be too long; crc32 must hold at least 4 bytes.
     */
    public boolean setOtaInfo(byte[] crc32, int size, String url) {
        boolean result = false;
        if (crc32 == null || size == 0 || url == null) {
            return result;
        }

        // Payload is 4 CRC bytes, a 4-byte int size, the encoded URL bytes and a 0 terminator. For
        // example, a URL encoding to 20 bytes adds 29.
        int len = getLen() + 4 + 4 + url.getBytes().length + 1;
        // len is a signed byte that sizes the buffer, so a frame holds at most 127 bytes.
        if (len > Byte.MAX_VALUE) {
            return result;
        }

        System.arraycopy(crc32, 0, mCrc32, 0, 4);
        mSize = size;
        mURL = url;
        mNeedUpdateFlag = true;
        setLen((byte) len);

        return true;
    }

    @Override
    protected void update() {
        mBuffer.put(mCrc32);
        mBuffer.putInt(mSize);
        mBuffer.put(mURL.getBytes());
        mBuffer.put((byte) 0);

    }

    @Override
    protected boolean initFromBuffer(ByteBuffer byteBuffer) {
        boolean result = super.initFromBuffer(byteBuffer);
        if (!result) {
            return false;
        }
        // The reply needs at least one payload byte after the header to hold the state.
        if (mBuffer == null || !mBuffer.hasRemaining()) {
            return false;
        }

        mUpdateState = mBuffer.get();

        return true;
    }

    public static SkyDataWifiOtaOperate fromBytes(byte []recv) {
        // No type or sub-command check is made first, so any packet that the base parse accepts
        // and that has one payload byte after the header succeeds.
        SkyDataWifiOtaOperate operate = new SkyDataWifiOtaOperate(ModuleCmdType.WIFI_STATUS_RESPOND, WifiCommCmd.OTA);
        boolean isSuc = operate.initFromBuffer(ByteBuffer.wrap(recv));
        if (!isSuc) {
            return null;
        }

        return operate;
    }

    /**
     * Returns a request addressed to the Wi-Fi module, to be filled by setOtaInfo.
     */
    public static SkyDataWifiOtaOperate getOtaOperate() {
        return new SkyDataWifiOtaOperate(ModuleCmdType.WIFI_STATUS_REQUEST, WifiCommCmd.OTA, DeviceAddr.WIFI_MODULE.getDeviceddr());
    }


    public static void main(String[] args) {
        Logger.i(Integer.valueOf("m".getBytes().length));
    }
}
