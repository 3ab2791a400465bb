/*
 * Decodes status frames that are at least 33 bytes long and carry 36 in byte 3 into a
 * WaterPurifier, reusing a cached instance across calls. setData sends an 11-byte payload, unlike
 * the 14 bytes of the washer models.
 */
package com.ixralin.obbetia.nankin.entity;

public class WaterPurifierModel extends BaseModel {
    static byte apcType = 36;
    WaterPurifier model = new WaterPurifier();

    public byte[] query() {
        return query(apcType);
    }

    public WaterPurifier getModel(byte[] data) {
        if (model == null) {
            model = new WaterPurifier();
        }
        return getModel(data, model);
    }

    public WaterPurifier getModel(byte[] data, WaterPurifier model) {
        if (data != null && data.length >= 33 && (data[3] & 0xff) == apcType) {
            // Single-byte fields are read signed, so raw values of 0x80 and above come out
            // negative.
            model.Power = data[10];
            model.ChongXi = data[11];
            model.WaterTemperature = data[12];

            // 高字节在前的16位无符号数
            model.Lv1UsedDays = ((data[13] & 0xff) << 8) + (data[14] & 0xff);
            model.Lv1BeUsableDays = ((data[15] & 0xff) << 8) + (data[16] & 0xff);
            model.Lv2UsedDays = ((data[17] & 0xff) << 8) + (data[18] & 0xff);
            model.Lv2BeUsableDays = ((data[19] & 0xff) << 8) + (data[20] & 0xff);
            model.OutWater = ((data[21] & 0xff) << 8) + (data[22] & 0xff);
            model.InWater = ((data[23] & 0xff) << 8) + (data[24] & 0xff);
            model.Fault = (data[25]);
            // When Fault is 0, the six error fields keep their previous values on a reused model
            // rather than being cleared. For example, Fault 0x05 sets RadiatorCapErr and DryErr to
            // 1.
            if (model.Fault != 0) {

                model.RadiatorCapErr = (data[25] & (1));
                model.ChangeErr = (data[25] >> 1 & 1);
                model.DryErr = (data[25] >> 2 & 1);
                model.WaterTemperatureErr = (data[25] >> 3 & 1);
                model.OfWaterErr = (data[25] >> 4 & 1);
                model.WaterHErr = (data[25] >> 5 & 1);
            }
            // Bytes 31 and 32 are not read.
            model.OfWater = data[26];
            model.FullOfWater = data[27];
            model.KidMode = data[28];
            model.RegulationOfWater = data[29];
            model.SetWaterTemperature = data[30];
            this.model = model;
            return model;
        }
        return model;
    }

    public byte[] setData(WaterPurifier model) {
        // The payload carries WaterTemperature, not SetWaterTemperature, at index 4, and FaultLift
        // at index 7. The last three bytes are zero.
        byte[] data = new byte[] { 10, 10, (byte) model.Power, (byte) model.ChongXi, (byte) model.WaterTemperature,
                (byte) model.RegulationOfWater, (byte) model.KidMode, (byte) model.FaultLift, 0, 0, 0 };
        return sendData(apcType, (byte) -95, data);
    }
}
