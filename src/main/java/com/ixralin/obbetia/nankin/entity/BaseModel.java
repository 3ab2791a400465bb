/*
 * Builds command frames for appliances and formats bytes as hex for logging. All frames come from
 * sendData, which writes an 8-byte header (two 0x7A bytes, the appliance type, 0xd5, total length,
 * protocol, zero, action code), then the payload, then two CRC16 bytes computed over all of that.
 * The other builders only assemble payloads and pass them to sendData; every payload except the
 * one from query starts with 10, 10 and a sub-command byte.
 */
package com.ixralin.obbetia.nankin.entity;

import android.util.Log;

import com.ixralin.obbetia.nankin.util.ByteUtil;
import com.obbetia.utils.CRC16;

import java.io.Serializable;

public class BaseModel implements Serializable {
	/**
	 * 打印出字节数据方便查看
	 */
	public static String hexString(byte[] buffer) {
		// Returns each byte as two lowercase hex digits, each preceded by a space, followed by a
		// length suffix, and also prints uppercase digits to standard output; {0x0A, 0xFF} gives "
		// 0a ff length:2" and null gives an empty string.
		String head = "";
		if (buffer != null) {
			for (int i = 0; i < buffer.length; i++) {
				// Masking drops sign extension, so byte -1 becomes "ff" rather than "ffffffff".
				String s = Integer.toHexString(buffer[i] & 0xFF);
				if (s.length() == 1) {
					s = "0" + s;
				}
				head += " " + s;
				System.out.print(s.toUpperCase() + " ");
			}
			head += " length:" + buffer.length;

		}
		return head;
	}

	public static String hexStringNo(byte[] buffer) {
		String head = "";
		if (buffer != null) {
			for (int i = 0; i < buffer.length; i++) {
				String s = Integer.toHexString(buffer[i] & 0xFF);
				if (s.length() == 1) {
					s = "0" + s;
				}
				head += s;
				System.out.print(s.toUpperCase() + " ");
			}
		}
		return head;
	}

	public static byte[] query(byte type) {
		byte[] buffer = { 0, 0 };
		return sendData(type, (byte) 0xa2, buffer);
	}

	public static byte[] queryWifiInfo() {
		byte[] buffer = { 10, 10, 1 };
		return sendData((byte) 0xd1, (byte) 0xa7, buffer);
	}

	// 0 - 2 header (10, 10, 2)
	// 3 - 6 BSSID
	// 7 - 10 Channel Frequency
	// 11 - n SSID
	public static byte[] updateWifi(String bssid, String frequency, String ssid) {
		byte[] ssidb = ssid.getBytes();
		byte[] buffer = new byte[11 + ssidb.length];
		buffer[0] = 10;
		buffer[1] = 10;
		buffer[2] = 2;
		byte[] bssidb = ByteUtil.hexStrToBytes(bssid);
		if (bssidb != null) {
			buffer[3] = bssidb[0];
			buffer[4] = bssidb[1];
			buffer[5] = bssidb[2];
			buffer[6] = bssidb[3];
		} else {
			buffer[3] = 0;
			buffer[4] = 0;
			buffer[5] = 0;
			buffer[6] = 0;
		}

		// Written big-endian over four bytes, so 2437 becomes 00 00 09 85; a non-decimal string
		// throws NumberFormatException.
		int fre = Integer.parseInt(frequency);
		buffer[7] = (byte) (fre >> 24);
		buffer[8] = (byte) (fre >> 16);
		buffer[9] = (byte) (fre >> 8);
		buffer[10] = (byte) fre;

		System.arraycopy(ssidb, 0, buffer, 11, ssidb.length);

		return sendData((byte) 0xd1, (byte) 0xa7, buffer);
	}

	public static byte[] modifyName(byte[] nameb) {
		byte[] buffer = new byte[4 + nameb.length];
		buffer[0] = 10;
		buffer[1] = 10;
		buffer[2] = 6;
		buffer[3] = (byte) nameb.length;
		System.arraycopy(nameb, 0, buffer, 4, nameb.length);
		return sendData((byte) 0xd1, (byte) 0xa7, buffer);
	}

	public static byte[] sendData(byte type, byte action, byte[] buffer) {
		return sendData(type, action, 0, buffer);
	}

	public static byte[] sendData(byte type, byte action, int protocol, byte[] buffer) {
		// Header plus payload, without the CRC: a 2-byte payload gives 10 here, 12 at index 4 and
		// a 12-byte result.
		byte length = (byte) (8 + buffer.length);
		byte[] data = new byte[length];
		data[0] = (byte) 0x7A;
		data[1] = (byte) 0x7A;
		data[2] = (byte) type;
		data[3] = (byte) 0xd5;
		// total frame length including the 2 CRC bytes
		data[4] = (byte) (length + 2);
		data[5] = (byte) protocol;
		data[6] = 0x00;
		data[7] = action;
		System.arraycopy(buffer, 0, data, 8, buffer.length);
		byte[] crc16 = CRC16.GetCRC16(data);

		byte[] hexData = new byte[length + 2];

		System.arraycopy(data, 0, hexData, 0, data.length);
		System.arraycopy(crc16, 0, hexData, data.length, 2);

		Log.d("tag", "hex Data =" + hexString(hexData));
		return hexData;
	}
}
