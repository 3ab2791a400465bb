package com.obbetia.utils;

/**
 * CRC-16/MODBUS (polynomial 0xA001 reflected, start 0xFFFF) of the appliance frames.
 */
public class CRC16 {

    /** The CRC of all bytes, low byte first. */
    public static byte[] GetCRC16(byte[] data) {
        return GetCRC16(data, 0, data.length);
    }

    /** The CRC of length bytes from offset, low byte first. */
    public static byte[] GetCRC16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) (crc & 0xFF), (byte) (crc >>> 8)};
    }
}
