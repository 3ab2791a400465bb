/*
 * Encodes an ssid and password into a tagged byte record, encrypts it with EncryptUtil, and passes
 * the result to a ConfigSender that sends it repeatedly. The encrypted payload is kept between
 * calls, so sendConfig can toggle sending without new credentials, while startConfig re-encodes
 * each time.
 */
package com.obbetia.smartconfig;

import android.content.Context;

import com.obbetia.utils.EncryptUtil;
import com.obbetia.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SkyConfigImp implements ConfigController {
	private static final byte CONFIG_HEADER = (byte) 0x78;
	private static final byte SSID_TAG = 0x00;
	private static final byte PASSWORD_TAG = 0x01;
	
	private static final String AES_KEY = "REPLACE_WITH_KEY";
	private static final String AES_TRANSFORMATION = "AES/ECB/NoPadding";
	
	ConfigSender sender;
	
	private byte[] encryptedPayload;
	
	/**
	 * Uses a plain UDP sender that needs no Context, as used by main.
	 */
	SkyConfigImp() {
		sender = new UdpConfigSender();
	}

	public SkyConfigImp(Context context) {
		sender = new MulticastConfigSender(context);
	}
	
	@Override
	public boolean startConfig(String ssid, String password) throws Exception {
		// Checked before encoding, so a rejected call leaves the stored payload unchanged.
		if(sender.isRunning()) {
			return false;
		}
		
		Logger.i("skyConfigImp startConfig");
		
		setConfigData(ssid, password);
		
		return sender.startConfig(encryptedPayload);
	}

	@Override
	public boolean stopConfig() {
		return sender.stopConfig();
	}

	@Override
	public boolean isRunning() {
		return sender.isRunning();
	}

	@Override
	public void setConfigData(String ssid, String password) throws Exception {
		// Lengths are UTF-8 byte counts, not character counts. For ssid "abc" and password
		// "12345678" the record is 78 00 03 'a' 'b' 'c' 01 08 followed by the eight password
		// bytes, giving 3 + 8 + 5 = 16 bytes.
		byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
		byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
		byte ssidLen = (byte)ssidBytes.length;
		byte pwdLen = (byte)pwdBytes.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(ssidLen+pwdLen+5);
		byteBuffer.put(CONFIG_HEADER);
		byteBuffer.put(SSID_TAG);
		byteBuffer.put(ssidLen);
		byteBuffer.put(ssidBytes);
		byteBuffer.put(PASSWORD_TAG);
		byteBuffer.put(pwdLen);
		byteBuffer.put(pwdBytes);
		encryptedPayload = EncryptUtil.encrypt(byteBuffer.array(), AES_TRANSFORMATION, AES_KEY, "AES");
		
	}
	
	@Override
	public boolean sendConfig() {
		if(encryptedPayload == null) {
			throw new RuntimeException("should set data first! ");
		}
		return sender.toggleConfig(encryptedPayload);
	}
	@Override
	public boolean hasConfigData() {
		return encryptedPayload != null;
	}

	public static void main(String[] args) throws Exception{
		ConfigController controller = new SkyConfigImp();
		controller.startConfig("TP-LINK_716", "PASSWORD_PLACEHOLDER");
		
		Thread.sleep(20000);
		
		controller.stopConfig();
	}
}
