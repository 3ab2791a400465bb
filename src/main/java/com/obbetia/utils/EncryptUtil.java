package com.obbetia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher helpers over javax.crypto: the key text's bytes are the key of the given spec. Without
 * padding, the input is filled up with zero bytes to whole cipher blocks, so the output of a
 * decryption keeps those zeros at its end.
 */
public class EncryptUtil {

    public static byte[] encrypt(byte[] source, String cipherType, String key, String keySpec) throws Exception {
        return encrypt(source, 0, source.length, cipherType, key, keySpec);
    }

    public static byte[] encrypt(byte[] source, int offset, int length, String cipherType, String key, String keySpec) throws Exception {
        return run(Cipher.ENCRYPT_MODE, source, offset, length, cipherType, key, keySpec);
    }

    public static byte[] decrypt(byte[] source, String cipherType, String key, String keySpec) throws Exception {
        return decrypt(source, 0, source.length, cipherType, key, keySpec);
    }

    public static byte[] decrypt(byte[] source, int offset, int length, String cipherType, String key, String keySpec) throws Exception {
        return run(Cipher.DECRYPT_MODE, source, offset, length, cipherType, key, keySpec);
    }

    private static byte[] run(int mode, byte[] source, int offset, int length, String cipherType, String key, String keySpec) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherType);
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), keySpec));
        int block = cipher.getBlockSize();
        if (mode == Cipher.ENCRYPT_MODE && cipherType.endsWith("NoPadding") && block > 0 && length % block != 0) {
            byte[] filled = new byte[(length / block + 1) * block];
            System.arraycopy(source, offset, filled, 0, length);
            return cipher.doFinal(filled);
        }
        return cipher.doFinal(source, offset, length);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String MD5(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try {
            return HexByteConver.byte2HexStr(md.digest(text.getBytes("UTF-8")), false);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new NoSuchAlgorithmException(e);
        }
    }
}
