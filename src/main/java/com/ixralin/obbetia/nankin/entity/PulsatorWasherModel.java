/*
 * Converts pulsator washer frames to and from PulsatorWasher objects using appliance type 0x25.
 * getModel copies fields from a received frame and keeps the filled object as the shared model for
 * later calls; packageData packs the settable fields into a 16-byte payload sent with action 0xa1.
 */
package com.ixralin.obbetia.nankin.entity;

public class PulsatorWasherModel extends BaseModel {

	static byte apcType = 0x25;
	PulsatorWasher model = new PulsatorWasher();

	public byte[] query() {
		return query(apcType);
	}

	public PulsatorWasher getModel(byte[] data) {
		if (model == null) {
			model = new PulsatorWasher();
		}
		return getModel(data, model);
	}

	public PulsatorWasher getModel(byte[] data, PulsatorWasher model) {
		// A frame shorter than 36 bytes, or one whose byte 3 is not 0x25, leaves the model
		// unchanged and is not stored.
		if (data == null || data.length < 36 || (data[3] & 0xff) != 0x25) {
			return model;
		}
		model.runStatus = data[10];
		model.washMode =data[11];
		model.leaveWater =(data[12]&0x01) > 0;
		model.windDry = (data[12]>>1&0x01) >0;
		model.childLock =(data[12]>>2&0x01) >0;
		model.fuzzyWeighing = (data[12]>>3&0x01) >0;
		model.automaticDetergent =(data[12]>>4&0x01) >0;
		model.automaticReleaseAgent =(data[12]>>5&0x01) >0;
		model.waterSpeed = data[13];
		model.waterLevel = data[14];
		model.appointTime = data[15];
		model.immersionTime = data[16];
		model.washTime = data[17];
		model.rinseCount = data[18];
		model.dryTime = data[19];
		// Byte 20 packs two counts: 0x53 gives detergentCount 3 and agentCount 5.
		model.detergentCount = 0xf&data[20];
		model.agentCount = (0xf&(data[20]>>4));
		model.washStep = data[21];
		// Bytes 22 and 23 form an unsigned big-endian value, so 0x01, 0x2C gives 300.
		model.leftTime = ((data[22]<<8)&0xff00)+(0xff&data[23]);
		model.immersionLeftTime = data[24];
		model.washLeftTime = data[25];
		model.rinseLeftCount = data[26];
		model.dryLeftTime = data[27];
		model.curProgress = data[28];
		// Byte 29 splits into its low six bits and its top two bits, so 0xC5 gives 5 and 3.
		model.abortStatus1 = 0x3f&data[29];
		model.abortStatus2 =( 3&(data[29]>>6));
		model.totalTime = ((data[30]<<8)&0xff00)+(0xff&data[31]);
		this.model = model;
		return model;
	}

	public byte[] packageData(PulsatorWasher model) {
		byte[] buffer = new byte[16];
		buffer[0] = 0x0a;
		buffer[1] = 0x0a;
		buffer[2] = (byte) model.runStatus;
		buffer[3] = (byte) model.washMode;
		// Flags go back into bits 0 to 5 in the order they are read; windDry and childLock alone
		// give 6.
		buffer[4] = (byte) ((model.leaveWater ? 1 : 0)
				| (model.windDry ? 2 : 0) | (model.childLock ? 4 : 0)
				| (model.fuzzyWeighing ? 8 : 0)
				| (model.automaticDetergent ? 16 : 0) | (model.automaticReleaseAgent ? 32 : 0));
		buffer[5] = (byte) model.waterSpeed;
		buffer[6] = (byte) model.waterLevel;
		buffer[7] = (byte) model.appointTime;
		buffer[8] = (byte) model.immersionTime;
		buffer[9] = (byte) model.washTime;
		buffer[10] = (byte) model.rinseCount;
		buffer[11] = (byte) model.dryTime;
		// Each count must fit in 0 to 15, or the two nibbles overlap.
		buffer[12] = (byte) (model.detergentCount | model.agentCount << 4);
		buffer[13] = (byte) model.washStep;
		buffer[14] = (byte) 0;
		buffer[15] = (byte) 0;
		return sendData(apcType, (byte) 0xa1, buffer);
	}
}
