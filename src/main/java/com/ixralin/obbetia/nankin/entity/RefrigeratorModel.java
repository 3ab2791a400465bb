/*
 * Converts refrigerator frames to and from Refrigerator objects using appliance type 0x23, and
 * keeps the last successfully parsed object as the shared model for later calls.
 */
package com.ixralin.obbetia.nankin.entity;

public class RefrigeratorModel extends BaseModel {
	static byte apcType = 0x23;
	Refrigerator model = new Refrigerator();

	public Refrigerator getModel(byte[] data) {
		if (model == null) {
			model = new Refrigerator();
		}
		return getModel(data, model);
	}

	public Refrigerator getModel(byte[] data, Refrigerator model) {
		// A frame shorter than 29 bytes, or one whose byte 3 is not 0x23, returns the model
		// unchanged.
		if (data == null || data.length < 29 || (data[3] & 0xff) != 0x23) {
			return model;
		}
		model.TypeCodeL = data[5];
		model.childLock = data[10];
		model.coldPower = data[11];
		model.changePower = data[12];
		model.freezerPower = data[13];
		model.workModel = data[14];
		// Raw temperatures are read unsigned and offset by 100, so 0x69 (105) gives 5 and 0x5A
		// (90) gives -10.
		model.coldSetTemperature = ((data[15] & 0xff)-100);
		model.changeSetTemperature = ((data[16] & 0xff)-100);
		model.freezerSetTemperature = ((data[17] & 0xff)-100);

		model.coldRealTemperature = ((data[18] & 0xff)-100);
		model.changeRealTemperature = ((data[19] & 0xff)-100);
		model.freezerRealTemperature = ((data[20] & 0xff)-100);
		model.freezerEvaporatorTemperature = ((data[21] & 0xff)-100);
		model.environmentRealTemperature = ((data[22] & 0xff)-100);
		model.errCode = (data[23]);
		model.frappe = (data[24]);
		model.frequencyConversionGear = (data[25]);
		model.fanGear = (data[26]);
		this.model = model;
		return model;
	}

	public byte[] query() {
		return query(apcType);
	}

	public byte[] packageData(Refrigerator model) {
		byte[] buffer = new byte[14];
		buffer[0] = 0x0a;
		buffer[1] = 0x0a;
		buffer[2] = (byte) model.childLock;
		buffer[3] = (byte) model.coldPower;
		buffer[4] = (byte) model.changePower;
		buffer[5] = (byte) model.freezerPower;
		buffer[6] = (byte) model.workModel;
		// Adds the offset back before narrowing to a byte, so -18 is sent as 82.
		buffer[7] =(byte)( model.coldSetTemperature+100);
		buffer[8] = (byte)(model.changeSetTemperature+100);
		buffer[9] = (byte)(model.freezerSetTemperature+100);
		buffer[10] = (byte) model.frappe;
		buffer[11] = (byte) 0;
		buffer[12] = (byte) 0;
		buffer[13] = (byte) 0;
		// TypeCodeL, read from byte 5 of a received frame, goes back out as the protocol byte,
		// which sendData also writes at index 5.
		return sendData(apcType, (byte) 0xa1, model.TypeCodeL, buffer);
	}
}
