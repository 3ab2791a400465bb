package com.obbetia.utils;

/**
 * Base64 text of bytes and back.
 */
public class Base64 {

    /** Standard Base64; with lineBreak, broken into lines of 76 characters. */
    public static String encode(byte[] data, boolean lineBreak) {
        if (lineBreak) {
            return java.util.Base64.getMimeEncoder().encodeToString(data);
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** null when the text is not Base64. */
    public static byte[] decode(String text) {
        try {
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
