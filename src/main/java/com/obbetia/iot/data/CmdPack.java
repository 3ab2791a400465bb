/*
 * Pairs a module command type with an optional sub-command and matches raw frames against them by
 * fixed byte offsets.
 */
package com.obbetia.iot.data;

import com.obbetia.iot.setup.ByteIdProvider;

public class CmdPack{
	protected ModuleCmdType mModuleCmdType;
	protected ByteIdProvider mSubcmd;
	public CmdPack(ModuleCmdType moduleCmdType, ByteIdProvider subcmd) {
		mModuleCmdType = moduleCmdType;
		mSubcmd = subcmd;
	}
	public CmdPack(ModuleCmdType moduleCmdType) {
		mModuleCmdType = moduleCmdType;
		mSubcmd = null;
	}
	public static boolean check(byte[] data, ModuleCmdType moduleCmdType,
			ByteIdProvider subcmd) {
		// A frame needs at least 10 bytes, and its first two bytes must both be 0x7A; byte 7 must
		// then equal the command id.
		if (moduleCmdType == null || data == null || data.length < 10 ||
				data[0] != data[1] || data[0] != (byte) 0x7A)
			return false;
		if (data[7] != moduleCmdType.getByteID())
			return false;
		// Whether a sub-command is present must agree with hasSubCmd, so WIFI_STATUS_REQUEST with
		// a null subcmd fails; byte 10 holds the sub-command id.
		if (subcmd != null) {
			if (!moduleCmdType.hasSubCmd()
					|| data.length < 11
					|| data[10] != subcmd.getByteID())
				return false;
		} else if (moduleCmdType.hasSubCmd())
			return false;
		return true;
	}
	public ModuleCmdType getModuleCmdType() {
		return mModuleCmdType;
	}
	public ByteIdProvider getSubcmd() {
		return mSubcmd;
	}
	public boolean check(byte[] data){
		return check(data,mModuleCmdType,mSubcmd);
	}
}
