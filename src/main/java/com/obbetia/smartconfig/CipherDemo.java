/*
 * Demonstrates the AES round trip used for the config payload. It encrypts a sample string with
 * EncryptUtil and logs the plain, encrypted and decrypted bytes, then decrypts a fixed 16-byte
 * array with the same key and transformation.
 */
package com.obbetia.smartconfig;

import com.obbetia.utils.EncryptUtil;
import com.obbetia.utils.Logger;

public class CipherDemo {
	
	private static final String AES_KEY = "REPLACE_WITH_KEY";
	private static final String AES_TRANSFORMATION = "AES/ECB/NoPadding";
	
	/**
	 * Renders bytes as "[0x0a,0xff]": each byte adds "0x%02x," and the last comma is then deleted.
	 * An empty array yields just "]" because the delete removes the opening bracket instead.
	 */
	public static String formatBytes(byte[] bytes){
		StringBuffer sb = new StringBuffer("[");
		for(byte b : bytes){
			sb.append(String.format("0x%02x,", b));
		}
		sb.deleteCharAt(sb.length()-1);
		sb.append(']');
		return sb.toString();
	}
	
	public static void main(String[] args) throws Exception{
		String data = "sampletextsamples";
		byte[] input = data.getBytes();
		byte[] encryptedBytes = EncryptUtil.encrypt(input, AES_TRANSFORMATION, AES_KEY, "AES");
		Logger.setLogType(0);
		Logger.i("data: "+data);
		Logger.i("data bytes: " + formatBytes(data.getBytes()));
		Logger.i("Encrypted:" + formatBytes(encryptedBytes));
		Logger.i("Decrypted:" + formatBytes(EncryptUtil.decrypt(encryptedBytes, AES_TRANSFORMATION, AES_KEY, "AES")));
		Logger.i("Decrypted string:"+new String(EncryptUtil.decrypt(encryptedBytes, AES_TRANSFORMATION, AES_KEY, "AES")));
		
		byte[] mockWrongData = new byte[]{(byte)0x74,(byte)0x4e,(byte)0x0e,(byte)0xb9,(byte)0x99,
				(byte)0x74,(byte)0x9a,(byte)0x5d,(byte)0x26,(byte)0x2c,
				(byte)0x8c,(byte)0x9b,(byte)0x0d,(byte)0xe5,(byte)0xb0,(byte)0xab};
		Logger.i("key: " + formatBytes((AES_KEY+" unknown").getBytes()));
		Logger.i("half Decrypted:" + formatBytes(EncryptUtil.decrypt(mockWrongData, AES_TRANSFORMATION, AES_KEY, "AES")));
		
	}

}
