/*
 * Converts between raw frames and a RollingWasherCIM, in both directions. getModel(byte[]) reuses
 * the cached model field, recreating it if null, and passes it to the two-argument form. That form
 * fills fields only when the frame passes its length and type checks, and it then stores the
 * object it filled as the cached model. packageData builds a 14-byte payload and hands it to
 * sendData with apcType and the byte -95; query does the same with only apcType.
 */
package com.ixralin.obbetia.nankin.entity;

public class RollingWasherCIMModel extends BaseModel {
    static byte apcType = 34;
    RollingWasherCIM model = new RollingWasherCIM();

    public byte[] query() {
        return query(apcType);
    }

    public RollingWasherCIM getModel(byte[] data) {
        if (model == null) {
            model = new RollingWasherCIM();
        }
        return getModel(data, model);
    }

    public RollingWasherCIM getModel(byte[] data, RollingWasherCIM model) {
        // Byte 3 is masked with 0xff so it is compared as unsigned. Frames need 28 bytes, yet only
        // bytes 10 to 25 are read.
        if (data != null && data.length >= 28 && (data[3] & 0xff) == apcType) {
            // 状态位取值为 位值+1
            model.powerOn = (data[10] & 1) + 1;
            model.oneKeyStart = (data[10] >> 1 & 1) + 1;
            model.childLock = (data[10] >> 2 & 1) + 1;
            model.silence = (data[10] >> 3 & 1) + 1;
            model.door = (data[10] >> 4 & 1) + 1;
            model.preWash = (data[10] >> 5 & 1) + 1;
            model.immersionStatus = (data[10] >> 6 & 1) + 1;
            model.wrinkleStatus = (data[10] >> 7 & 1) + 1;

            // These are signed bytes, so raw values of 0x80 and above become negative.
            model.settingProgram = data[11];
            model.appointHour = data[12];

            // Byte 13 is split into two nibbles. For example, 0x32 gives addRinseCount 2 and
            // rinseCount 3. The mask after >> 4 removes sign extension.
            model.addRinseCount = data[13] & 0x0f;
            model.rinseCount = (data[13] >> 4) & 0x0f;

            model.temperature = data[14] & 0x0f;
            model.dewateringSpeed = (data[14] >> 4) & 0x0f;

            model.immersionTime = data[15] & 0x03;
            model.memory = data[15] >> 2 & 3;
            model.washOption = data[15] >> 4 & 3;

            model.runStatus = data[16];

            model.errorInfo = data[17];

            // The time is little-endian, low byte first. For example, bytes 0x10 and 0x02 give 16
            // + 2 * 256 = 528.
            model.leftTime = (data[18] & 0xff) + (data[19] & 0xff) * 256;

            // Bits 0 to 3 of byte 20 are not read.
            model.isWifiConnected = (data[20] & (1 << 4)) != 0;
            model.cleanPrompt = (data[20] & (1 << 5)) != 0;
            model.tooMuchFoam = (data[20] & (1 << 6)) != 0;

            model.pureRinse = (data[21] & (1 << 0)) != 0;
            model.rinseHold = (data[21] & (1 << 1)) != 0;
            model.vitalityWash = (data[21] & (1 << 2)) != 0;
            model.sterilization = (data[21] & (1 << 3)) != 0;
            model.dryParameter = data[21] >> 4 & 0x0f;

            model.lifeTestTimes = data[22];
            model.autoPowerOffMaintainDays = data[23] & 0x0f;
            model.allRinseCount = (data[23] >> 4) & 0x0f;

            model.startWashTime = (data[24] & 0xff) + (data[25] & 0xff) * 256;
            this.model = model;
            return model;
        }
        // A rejected frame returns the passed model unchanged and leaves the cached model as it
        // was.
        return model;
    }

    public byte[] packageData(RollingWasherCIM model) {
        byte[] data = new byte[14];
        data[0] = (byte) 10;
        data[1] = (byte) 10;
        // The four status values go in 2-bit slots at bits 0, 2, 4 and 6, which is not the one-bit
        // layout that getModel reads. For example, powerOn 2 with the others at 1 gives 2|4|16|64
        // = 86.
        data[2] = (byte) (
                model.powerOn | (model.oneKeyStart << 2) | (model.childLock << 4) | (model.silence << 6));
        data[3] = (byte) (
                (model.preWash | (model.washOption << 2) | (model.memory << 4) | (model.wrinkleStatus << 6)));
        data[4] = (byte) model.settingProgram;
        data[5] = (byte) model.appointHour;
        // The low nibble is addRinseCount and the high nibble is rinseCount, the same split
        // getModel reads from byte 13.
        data[6] = (byte) (model.addRinseCount + (model.rinseCount << 4));
        data[7] = (byte) (model.temperature + (model.dewateringSpeed << 4));
        // immersionStatus is the low nibble and autoPowerOffMaintainDays is the high nibble.
        data[8] = (byte) (model.immersionStatus + (model.autoPowerOffMaintainDays << 4));
        data[9] = (byte) ((model.pureRinse ? 1 : 0) | (model.rinseHold ? 1 << 1 : 0)
                | (model.vitalityWash ? 1 << 2 : 0) | (model.sterilization ? 1 << 3 : 0) | model.dryParameter << 4);
        data[10] = 0;
        data[11] = 0;
        data[12] = 0;
        data[13] = 0;
        return sendData(apcType, (byte) -95, data);
    }
}
