/*
 * Builds and parses command frames. A frame holds a two-byte 0x7A7A header, destination and source
 * addresses, length, model, command, protocol and software versions, an optional sub-command byte,
 * and a two-byte CRC at the end. Setters set mNeedUpdateFlag when a value changes. getBytes then
 * calls doUpdate, which writes the header into mBuffer, lets subclasses add payload through
 * update(), and stamps the CRC over the first len-2 bytes. initFromBuffer reads the same header
 * back from an incoming ByteBuffer, in the same order, and keeps that buffer as mBuffer.
 */
package com.obbetia.iot.data;

import com.obbetia.iot.setup.ByteIdProvider;
import com.obbetia.utils.CRC16;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;

import java.nio.ByteBuffer;

public class SkyDataBase extends CmdPack {
	/**
	 * Written big-endian, this value gives the two leading 0x7A bytes that CmdPack.check tests.
	 */
	private static final int HEAD_DATA = 0x7A7A;

	/**
	 * Header size without a sub-command or CRC: 2 + 1 + 1 + 1 + 2 + 1 + 1 + 1 = 10 bytes.
	 */
	public static final int DATA_LENGTH = 10;

	/**
	 * Source address given to frames built by the constructors that take a destination; it is not
	 * final, so changing it affects later frames.
	 */
	public static byte APP_ADDR = (byte) 0xD5;
	public static final byte PROT_VER = 0x1;
	public static final byte SOFTWAVE_VER = 0x1;

	private byte srcAddr;
	private byte dstAddr;
	/**
	 * Total frame length: 10 header bytes plus 2 CRC bytes, which becomes 13 when a sub-command
	 * byte is added.
	 */
	private byte len = (byte) (10 + 2);

	private short model = (short) 0;
	private byte cmd;
	private byte protocolVer = (byte) 0;
	private byte softVer = (byte) 0;
	/**
	 * Boxed, so null can mean the frame has no sub-command byte.
	 */
	private Byte subCmd = null;

	/**
	 * Buffer of exactly len bytes; getBytes returns its own backing array rather than a copy.
	 */
	protected ByteBuffer mBuffer;
	/**
	 * Starts as true so that the first getBytes serializes the fields.
	 */
	protected boolean mNeedUpdateFlag = true;
	private String mModuleAppKey;

	public String getModuleAppKey() {
		return mModuleAppKey;
	}

	public SkyDataBase setModuleAppKey(String mModuleAppKey) {
		this.mModuleAppKey = mModuleAppKey;
		return this;
	}

	/**
	 * Sets no addresses or cmd byte, so they stay zero until initFromBuffer or the setters fill
	 * them.
	 */
	protected SkyDataBase(ModuleCmdType moduleCmdType) {
		super(moduleCmdType);
	}

	protected SkyDataBase(ModuleCmdType moduleCmdType, byte dstAddr) {
		super(moduleCmdType);

		this.srcAddr = APP_ADDR;
		this.dstAddr = dstAddr;
		cmd = moduleCmdType.getByteID();
	}

	protected SkyDataBase(ModuleCmdType moduleCmdType, ByteIdProvider subCmd) {
		super(moduleCmdType, subCmd);
	}

	protected SkyDataBase(ModuleCmdType moduleCmdType, ByteIdProvider subCmd,
			byte dstAddr) {
		super(moduleCmdType, subCmd);

		this.srcAddr = APP_ADDR;
		this.dstAddr = dstAddr;
		cmd = moduleCmdType.getByteID();
		// A sub-command adds one byte before the CRC, so len goes from 12 to 13.
		if (subCmd != null) {
			this.subCmd = subCmd.getByteID();
			len += 1;
		}
	}

	protected boolean initFromBuffer(ByteBuffer buffer) {
		// Fewer than 10 bytes cannot hold the header, so nothing is read from the buffer.
		if (buffer.remaining() < DATA_LENGTH) {
			return false;
		}
		// The header is read big-endian and masked to the 0..65535 range before it is compared
		// with HEAD_DATA.
		int head = buffer.getShort() & 0xffff;
		if (head != HEAD_DATA) {
			Logger.e("fromBytes head error! " + head);
			return false;
		}

		// Fields are read in the same order that _update writes them: destination comes before
		// source.
		dstAddr = buffer.get();
		srcAddr = buffer.get();

		len = buffer.get();

		model = buffer.getShort();
		cmd = buffer.get();

		// An unknown command byte rejects the frame.
		ModuleCmdType modCmd = ModuleCmdType.fromID(cmd);
		if (modCmd == null)
			return false;
		protocolVer = buffer.get();
		softVer = buffer.get();

		if (modCmd.hasSubCmd()) {
			// If the command type needs a sub-command and no byte is left, the method returns
			// false instead of hitting a BufferUnderflowException.
			if (!buffer.hasRemaining())
				return false;
			subCmd = buffer.get();
		}

		// The parsed buffer becomes mBuffer, and its position rests just after the header, where
		// any payload starts.
		mBuffer = buffer;
		return true;
	}

	/**
	 * Hook for subclasses. It runs after _update and before the CRC is computed, with the buffer
	 * positioned right after the header.
	 */
	protected void update() {

	}

	private void _update() {
		// Rewinding to 0 makes each refresh overwrite the same bytes instead of writing past the
		// previous header.
		mBuffer.position(0);
		mBuffer.putShort((short) HEAD_DATA);
		mBuffer.put(dstAddr);
		mBuffer.put(srcAddr);
		mBuffer.put(len);
		mBuffer.putShort(model);
		mBuffer.put(cmd);
		mBuffer.put(protocolVer);
		mBuffer.put(softVer);
		if (subCmd != null)
			mBuffer.put(subCmd);
	}

	/**
	 * Serializes only when the frame is marked changed, and clears the flag first; repeated
	 * getBytes calls reuse the cached bytes.
	 */
	public final void doUpdate() {
		if (mNeedUpdateFlag) {
			mNeedUpdateFlag = false;
			if (mBuffer == null) {
				// The buffer is allocated here if needed, at len bytes, for example 12 for a plain
				// status query.
				mBuffer = ByteBuffer.allocate(len);
			}
			_update();
			update();
			// The CRC covers bytes 0 to len-3 and fills the last two bytes; with len 12 it covers
			// 10 bytes and is written at indexes 10 and 11.
			byte[] crc = CRC16.GetCRC16(mBuffer.array(), 0, len - 2);
			System.arraycopy(crc, 0, mBuffer.array(), len - 2, 2);
		}
	}

	public byte getDstAddr() {
		return dstAddr;
	}

	public SkyDataBase setDstAddr(byte dstAddr) {
		// Setting a different value marks the frame for rewriting, while setting the same value
		// keeps the cached bytes.
		if (this.dstAddr != dstAddr)
			mNeedUpdateFlag = true;
		this.dstAddr = dstAddr;
		return this;
	}

	public byte getSrcAddr() {
		return srcAddr;
	}

	public SkyDataBase setSrcAddr(byte srcAddr) {
		if (this.srcAddr != srcAddr)
			mNeedUpdateFlag = true;
		this.srcAddr = srcAddr;
		return this;
	}

	public byte getLen() {
		return len;
	}

	public SkyDataBase setLen(byte len) {
		// A new length replaces the buffer with a fresh, zero-filled one of that size.
		if (this.len != len) {
			mNeedUpdateFlag = true;
			this.len = len;
			mBuffer = ByteBuffer.allocate(len);
		}
		return this;
	}

	public short getModel() {
		return model;
	}

	public SkyDataBase setModel(short model) {
		if (this.model != model)
			mNeedUpdateFlag = true;
		this.model = model;
		return this;
	}

	public byte getCmd() {
		return cmd;
	}

	public SkyDataBase setCmd(byte cmd) {
		if (this.cmd != cmd)
			mNeedUpdateFlag = true;
		this.cmd = cmd;
		return this;
	}

	public byte getProtocolVer() {
		return protocolVer;
	}

	public SkyDataBase setProtocolVer(byte protocolVer) {
		if (this.protocolVer != protocolVer)
			mNeedUpdateFlag = true;
		this.protocolVer = protocolVer;
		return this;
	}

	public byte getSoftVer() {
		return softVer;
	}

	public SkyDataBase setSoftVer(byte softVer) {
		if (this.softVer != softVer)
			mNeedUpdateFlag = true;
		this.softVer = softVer;
		return this;
	}

	public Byte getSubCmd() {
		return subCmd;
	}

	public SkyDataBase setSubCmd(Byte subCmd) {
		if (this.subCmd != subCmd)
			mNeedUpdateFlag = true;
		// len changes by one byte only when the frame switches between having and not having a
		// sub-command.
		if ((this.subCmd == null) != (subCmd == null))
			setLen((byte) (len + (subCmd == null ? -1 : 1)));
		this.subCmd = subCmd;
		return this;
	}

	/**
	 * Refreshes the bytes if they are marked changed, then returns the backing array.
	 */
	public byte[] getBytes() {
		doUpdate();
		return mBuffer.array();
	}

	/*********************************************************************************/
	/************************************
	 * 其他工具方法
	 **********************************************/
	public static byte[] getQueryStatusBytes(DeviceAddr deviceAddr) {
		return getQueryStatusBytes(deviceAddr.getDeviceddr());
	}

	/**
	 * Builds a status-query frame from APP_ADDR to the given device with no payload, giving 12
	 * bytes that end in the CRC.
	 */
	public static byte[] getQueryStatusBytes(byte deviceAddr) {
		SkyDataBase data = new SkyDataBase(ModuleCmdType.DEV_STATUS_QUERY,
				deviceAddr);
		return data.getBytes();
	}

	public static void main(String[] args) {
		// Logs the air-conditioner query frame as a hex string.
		byte data[] = getQueryStatusBytes(DeviceAddr.AIR_CONDITIONER);
		Logger.i(HexByteConver.byte2HexStr(data));
	}

	@Override
	public String toString() {
		return "SkyDataBase{" + "model=" + model + ", cmd=" + cmd
				+ ", protocolVer=" + protocolVer + ", softVer=" + softVer
				+ ", subCmd=" + subCmd + '}';
	}
}
