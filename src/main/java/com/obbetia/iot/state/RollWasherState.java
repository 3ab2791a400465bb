/*
 * Holds one washer's state: decode fills it from status frames, and encode turns it back into a
 * control frame. decode reads single bytes, two bits of byte 13 and both nibbles of byte 17.
 * encode writes the settable fields at fixed offsets of a 14-byte payload passed to buildFrame.
 * Setters only change the fields; nothing leaves until encode is called. Door, time left and fault
 * code only come from frames, while power is only set through setPower.
 */
package com.obbetia.iot.state;

/**
 * 滚筒洗衣机状态. Status frames of device type 0x22 carry the fields from byte 10 on: run status,
 * wash mode, two bytes of flags, appointment hour, temperature and rinse count, spin speed, then
 * the time total and left (hours, minutes) and the fault code at byte 25. encode sends the
 * settable fields back in a 0xA1 control frame.
 */
public class RollWasherState extends DeviceState {

    static byte frameType = 0x22;

    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x00;

    private byte runStatus;
    private byte washMode;
    private byte childLock;
    private byte doorClose;
    private byte appointHour;
    private byte heatTemperature;
    private byte rinseCount;
    private byte dewateringSpeed;
    private byte leftHours;
    private byte leftMinutes;
    private byte faultCode;
    private byte power;

    public RollWasherState() {
        stateValue = frameType;
    }

    @Override
    public byte getDeviceType() {
        return frameType;
    }

    @Override
    protected boolean decode(byte[] data) {
        // The highest index read is 25.
        if (data.length < 26) {
            // A short frame leaves every field as it was.
            return false;
        }
        runStatus = data[10];
        washMode = data[11];
        // Bit 3 of byte 13 is the door flag and bit 4 the child lock. Example: 0x18 gives both as
        // 1.
        doorClose = (byte) ((data[13] >> 3) & 1);
        childLock = (byte) ((data[13] >> 4) & 1);
        appointHour = data[16];
        heatTemperature = (byte) (data[17] & 0x0f);
        // Byte 17 packs two values: 0x35 gives heatTemperature 5 and rinseCount 3. The mask after
        // the shift drops sign-extended bits for bytes above 0x7F.
        rinseCount = (byte) ((data[17] >> 4) & 0x0f);
        dewateringSpeed = data[18];
        leftHours = data[22];
        leftMinutes = data[23];
        faultCode = data[25];
        return true;
    }

    @Override
    public byte[] encode() {
        // Each payload index is 8 less than the status-frame byte its field is read from
        // (runStatus at 2 vs 10, flags at 5 vs 13, speed at 10 vs 18). Indices 4, 6, 7, 11 and 13
        // stay zero.
        byte[] value = new byte[14];
        value[0] = 0x0a;
        value[1] = 0x0a;
        value[2] = runStatus;
        value[3] = washMode;
        value[5] = (byte) ((doorClose & 1) << 3 | (childLock & 1) << 4);
        value[8] = appointHour;
        // Rebuilds the layout of byte 17, so temperature 5 and rinse count 3 give 0x35. The
        // temperature has to stay within 0..15 to keep within its nibble.
        value[9] = (byte) (heatTemperature + (rinseCount << 4));
        value[10] = dewateringSpeed;
        // power has no decode counterpart, so it stays 0 (POWER_OFF) unless setPower was called.
        value[12] = power;
        return buildFrame(frameType, (byte) 0xA1, value);
    }

    public byte getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(byte runStatus) {
        this.runStatus = runStatus;
    }

    public byte getWashMode() {
        return washMode;
    }

    public void setWashMode(byte washMode) {
        this.washMode = washMode;
    }

    public byte getChildLock() {
        return childLock;
    }

    public void setChildLock(byte childLock) {
        this.childLock = childLock;
    }

    public byte getDoorClose() {
        return doorClose;
    }

    public byte getAppointHour() {
        return appointHour;
    }

    public void setAppointHour(byte appointHour) {
        this.appointHour = appointHour;
    }

    public byte getHeatTemperature() {
        return heatTemperature;
    }

    public void setHeatTemperature(byte heatTemperature) {
        this.heatTemperature = heatTemperature;
    }

    public byte getRinseCount() {
        return rinseCount;
    }

    public void setRinseCount(byte rinseCount) {
        this.rinseCount = rinseCount;
    }

    public byte getDewateringSpeed() {
        return dewateringSpeed;
    }

    public void setDewateringSpeed(byte dewateringSpeed) {
        this.dewateringSpeed = dewateringSpeed;
    }

    public byte getLeftHours() {
        return leftHours;
    }

    public byte getLeftMinutes() {
        return leftMinutes;
    }

    public byte getFaultCode() {
        return faultCode;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }
}
