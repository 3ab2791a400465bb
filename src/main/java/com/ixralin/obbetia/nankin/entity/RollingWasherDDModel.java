/*
 * Converts between raw frames and a RollingWasherDD, cached the same way as in the other washer
 * model. Frames are accepted only when byte 3 equals apcType 34, the same value the CIM model
 * checks, so byte 3 alone does not tell the two apart. packageData writes payload bytes 2 to 10 in
 * the same bit layout that getModel reads from frame bytes 10 to 18. It adds power at byte 12 and
 * then sends the payload through sendData with the byte -95.
 */
package com.ixralin.obbetia.nankin.entity;

public class RollingWasherDDModel extends BaseModel {
    static byte apcType = 34;
    RollingWasherDD model = new RollingWasherDD();

    public byte[] query() {
        return query(apcType);
    }

    public RollingWasherDD getModel(byte[] data) {
        if (model == null) {
            model = new RollingWasherDD();
        }
        return getModel(data, model);
    }

    public RollingWasherDD getModel(byte[] data, RollingWasherDD model) {
        if (data != null && data.length >= 30 && (data[3] & 0xff) == apcType) {
            // Frames under 30 bytes are ignored. Fields come from bytes 10 to 25, and byte 19 is
            // never read.
            // Single bytes are taken signed. runStatus, washMode, appointHour, dewateringSpeed and
            // the time fields turn negative for raw values of 0x80 and above.
            model.runStatus = data[10];
            model.washMode = data[11];
            // Bits 0 to 3 of byte 12 are flags and the high nibble is dryParameter. For example,
            // 0x35 gives pureRinse and vitalityWash true and dryParameter 3.
            model.pureRinse = (data[12] & (1 << 0)) != 0;
            model.rinseHold = (data[12] & (1 << 1)) != 0;
            model.vitalityWash = (data[12] & (1 << 2)) != 0;
            model.sterilization = (data[12] & (1 << 3)) != 0;
            // The mask keeps dryParameter in 0 to 15 even when the byte's sign is extended by >>
            // 4.
            model.dryParameter = data[12] >> 4 & 0x0f;
            model.rinse1 = (data[13] & (1 << 0)) != 0;
            model.rinse2 = (data[13] & (1 << 1)) != 0;
            model.rinse3 = (data[13] & (1 << 2)) != 0;
            // Bits 6 and 7 of byte 13 are not read.
            model.doorClose = (data[13] & (1 << 3)) != 0;
            model.childLock = (data[13] & (1 << 4)) != 0;
            model.energyEfficiencyMode = (data[13] & (1 << 5)) != 0;
            model.washingTimeSaving = (data[14] & (1 << 0)) != 0;
            model.washNormal = (data[14] & (1 << 1)) != 0;
            model.washStrong = (data[14] & (1 << 2)) != 0;
            model.preWash = (data[14] & (1 << 3)) != 0;
            model.immersionMode = (data[14] & (1 << 4)) != 0;
            model.wrinkleMode = (data[14] & (1 << 5)) != 0;
            model.appoint = (data[14] & (1 << 6)) != 0;
            model.memory = (data[14] & (1 << 7)) != 0;
            // The low nibble of byte 15 is autoPowerOffMaintainDays, bits 5 to 7 are prompts, and
            // bit 4 is not read.
            model.cleanPrompt = (data[15] & (1 << 5)) != 0;
            model.tooMuchFoam = (data[15] & (1 << 6)) != 0;
            model.voiceOff = (data[15] & (1 << 7)) != 0;
            model.autoPowerOffMaintainDays = data[15] & 0x0f;
            model.appointHour = data[16];
            // The low nibble of byte 17 is heatTemperature and the high nibble is rinseCount. The
            // sign bit is masked off.
            model.heatTemperature = data[17] & 0x0f;
            model.rinseCount = (data[17] >> 4) & 0x0f;
            model.dewateringSpeed = data[18];
            // Hours and minutes arrive in separate bytes and are kept apart, not combined into one
            // total.
            model.totalHours = data[20];
            model.totalMinutes = data[21];
            model.leftHours = data[22];
            model.leftMinutes = data[23];
            model.lifeTestTimes = data[24];
            model.errorInfo = data[25];
            // Only a frame that passes the checks replaces the cached model.
            this.model = model;
            return model;
        }
        return model;
    }

    public byte[] packageData(RollingWasherDD model) {
        byte[] data = new byte[14];
        data[0] = (byte) 10;
        data[1] = (byte) 10;
        // Payload bytes 2 to 10 follow the frame layout of bytes 10 to 18 byte for byte, so a
        // decoded model re-encodes with the same flag positions.
        data[2] = (byte) model.runStatus;
        data[3] = (byte) model.washMode;
        data[4] = (byte) ((model.pureRinse ? 1 : 0) | (model.rinseHold ? 1 << 1 : 0) | (model.vitalityWash ? 1 << 2 : 0)
                        | (model.sterilization ? 1 << 3 : 0) | model.dryParameter << 4);
        byte rinseFlags = (byte) ((model.rinse1 ? 1 : 0) | (model.rinse2 ? 1 << 1 : 0) | (model.rinse3 ? 1 << 2 : 0)
                | (model.doorClose ? 1 << 3 : 0) | (model.childLock ? 1 << 4 : 0)
                | (model.energyEfficiencyMode ? 1 << 5 : 0));
        data[5] = rinseFlags;
        byte washFlags = (byte) ((model.washingTimeSaving ? 1 : 0) | (model.washNormal ? 1 << 1 : 0)
                | (model.washStrong ? 1 << 2 : 0) | (model.preWash ? 1 << 3 : 0) | (model.immersionMode ? 1 << 4 : 0)
                | (model.wrinkleMode ? 1 << 5 : 0) | (model.appoint ? 1 << 6 : 0) | (model.memory ? 1 << 7 : 0));
        data[6] = washFlags;
        // The days value is OR'd into bits 0 to 3 without a mask, so only values from 0 to 15 stay
        // clear of the prompt bits.
        byte promptFlags = (byte) (model.autoPowerOffMaintainDays | (model.cleanPrompt ? 1 << 5 : 0)
                | (model.tooMuchFoam ? 1 << 6 : 0) | (model.voiceOff ? 1 << 7 : 0));
        data[7] = promptFlags;
        data[8] = (byte) model.appointHour;
        byte temperatureRinse = (byte) (model.heatTemperature + (model.rinseCount << 4));
        data[9] = temperatureRinse;
        data[10] = (byte) model.dewateringSpeed;
        data[11] = 0;
        // getModel never sets power, so this byte carries whatever the caller has put in that
        // field.
        data[12] = (byte) model.power;
        data[13] = 0;
        return sendData(apcType, (byte) -95, data);
    }
}
