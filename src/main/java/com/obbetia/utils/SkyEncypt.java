/*
 * Wraps EncryptUtil's encrypt and decrypt calls with a fixed AES transformation and key spec.
 * Whenever the caller passes a null or empty key, the built-in default key is used instead. The
 * byte-array overloads work on whole arrays or on an offset and length slice. The String overloads
 * add Base64 around the byte path: they encode after encryption and decode before decryption. Any
 * failure inside the cipher call is printed and becomes a null result, so callers must check for
 * null.
 */
package com.obbetia.utils;

import java.io.IOException;

public class SkyEncypt {
    private static final String PUSH_KEY = "YOUR_PUSH_KEY_16";
    private static final String DEFAULT_KEY_SPEC = "AES";
    private static final String DEFAULT_CIPHER_TYPE = "AES/ECB/NoPadding";
    private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";

    /**
     * Any exception from EncryptUtil is swallowed after its stack trace is printed, so a null
     * return is the only failure signal; the key-less overloads route through here with
     * DEFAULT_KEY.
     */
    public static byte[] encode(byte[] source, String key) {
        if(key==null||key.equals("")) {
            key = DEFAULT_KEY;
        }

        byte[] result = null;
        try {
            result = EncryptUtil.encrypt(source, DEFAULT_CIPHER_TYPE, key, DEFAULT_KEY_SPEC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encode(byte[] source) {
        return encode(source, DEFAULT_KEY);
    }

    public static byte[] decode(byte[] source, String key) {
        if(key==null||key.equals("")) {
            key = DEFAULT_KEY;
        }

        byte[] result = null;
        try {
            result = EncryptUtil.decrypt(source, DEFAULT_CIPHER_TYPE, key, DEFAULT_KEY_SPEC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decode(byte[] source) {
        return decode(source, DEFAULT_KEY);
    }

    /**
     * Same key fallback and null-on-failure rules as the whole-array form, with offset and length
     * passed unchanged to EncryptUtil.
     */
    public static byte[] encode(byte[] source, int offset, int length, String key) {
        if(key==null||key.equals("")) {
            key = DEFAULT_KEY;
        }

        byte[] result = null;
        try {
            result = EncryptUtil.encrypt(source, offset, length, DEFAULT_CIPHER_TYPE, key, DEFAULT_KEY_SPEC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decode(byte[] source, int offset, int length, String key) {
        if(key==null||key.equals("")) {
            key = DEFAULT_KEY;
        }

        byte[] result = null;
        try {
            result = EncryptUtil.decrypt(source, offset, length, DEFAULT_CIPHER_TYPE, key, DEFAULT_KEY_SPEC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encode(byte[] source, int offset, int length) {
        return encode(source, offset, length, DEFAULT_KEY);
    }

    public static byte[] decode(byte[] source, int offset, int length) {
        return decode(source, offset, length, DEFAULT_KEY);
    }

    /**
     * Returns null if either the Base64 step or the decryption yields null; decrypted bytes become
     * text in the platform default charset.
     */
    public static String decode(String source) throws IOException {
        byte[] bytes = Base64.decode(source);
        if( bytes == null ) {
            return null;
        }
        bytes = decode(bytes);
        if( bytes == null ) {
            return null;
        }
        return new String(bytes);
    }

    /**
     * Text becomes bytes in the platform default charset before encryption; a null source throws
     * NullPointerException at getBytes.
     */
    public static String encode(String source) {
        byte[] bytes = encode(source.getBytes());
        if( bytes == null ) {
            return null;
        }
        return Base64.encode(bytes, false);
    }

    /**
     * Decodes two hex-encoded blocks with the given key string and prints each result as hex.
     */
    public static void main(String[] args) throws IOException {
        byte[] dest = SkyEncypt.decode(HexByteConver.hexStr2Bytes("bc68ddfa483ed9cafb279e1617ccd478"),"YOUR_AES_KEY_HEX");
        System.out.println(HexByteConver.byte2HexStr(dest));
        byte[] dest1 = SkyEncypt.decode(HexByteConver.hexStr2Bytes("C7B3713ECA0EE022D230E678D951F455"), "YOUR_AES_KEY_HEX");
        System.out.println(HexByteConver.byte2HexStr(dest1));
    }
}
