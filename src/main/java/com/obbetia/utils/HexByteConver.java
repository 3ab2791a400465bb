package com.obbetia.utils;

/**
 * Hex text to bytes and back.
 */
public class HexByteConver {

    /** Upper-case hex pairs separated by spaces, e.g. "7A 7A 23". */
    public static String byte2HexStr(byte[] b) {
        return byte2HexStr(b, b == null ? 0 : b.length);
    }

    /** The first length bytes as upper-case hex pairs separated by spaces. */
    public static String byte2HexStr(byte[] b, int length) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(Utils.changByte16toString(b[i], true));
        }
        return sb.toString();
    }

    /** Hex pairs without separators, upper or lower case, e.g. "7a7a23". */
    public static String byte2HexStr(byte[] b, boolean upper) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Utils.changByte16toString(x, upper));
        }
        return sb.toString();
    }

    /** Reads hex pairs, ignoring spaces; null for null or text that is not hex. */
    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        String hex = src.replace(" ", "");
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < result.length; i++) {
                result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }
}
