package com.ixralin.obbetia.nankin.util;

/**
 * 字节与十六进制字符串转换
 */
public class ByteUtil {

    /**
     * Upper-case hex bytes separated by spaces, e.g. {0x7A, 0x0F} gives "7A 0F".
     */
    public static String bytesToHexStrDebug(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Hex digits to bytes; separators ':', '-' and spaces are skipped, so a BSSID
     * "aa:bb:cc:dd:ee:ff" gives 6 bytes. Null for null, an odd count of digits or a non-hex
     * character.
     */
    public static byte[] hexStrToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String digits = hex.replaceAll("[:\\- ]", "");
        if (digits.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
