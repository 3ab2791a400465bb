/*
 * Holds the last known settings of one air conditioner as small byte codes. decode fills them from
 * a status frame, and encode turns them back into a control frame. Most fields come from bit slots
 * in frame bytes 13 to 16. The set point there is either a Celsius offset or a Fahrenheit lookup
 * code, chosen by the unit bit. encode clamps and repacks the fields into a 14-byte payload and
 * passes it to DeviceState.buildFrame with the shared device type. Many fields have several getter
 * and setter aliases, so the reflection helpers in DeviceState can reach one field through more
 * than one key.
 */
package com.obbetia.iot.state;

/**
 * 空调状态
 */
public class AirConditionerState extends DeviceState {

    /**
     * Shared by every instance and read at call time by getDeviceType and encode, so
     * setDefaultType changes it for all instances at once.
     */
    static byte defaultType = 0x21;


    private byte ionFlag;//离子
    private byte swingFlag;//扫风
    private byte windLevel;//风量
    private byte workMode;//工作模式
    private byte displayFlag;//灯灭关
    private byte tempUnit;//摄氏,华氏
    private byte temperature;//温度
    /**
     * decode sets this from frame bytes 10 and 11. In Fahrenheit mode it holds the whole-degree
     * result of celsiusToFahrenheit, not a tenth-degree value.
     */
    private float preciseTemperature;//精确到小数点后一位的温度
    private byte sleepMode;//睡眠模式
    private byte lockFlag;//童锁
    private byte powerOn;//开关机
    private byte heatFlag;//辅热
    private byte sterilize;//杀菌
    /**
     * decode fills this from two bits, so it ranges 0 to 3 although only LEVEL_LOW and LEVEL_HIGH
     * are named.
     */
    private byte level;//电量
    private byte quietFlag;//静音
    private byte filterFlag;//滤网


    public float getPreciseTemperature() {
        return preciseTemperature;
    }

    public AirConditionerState setPreciseTemperature(float preciseTemperature) {
        this.preciseTemperature = preciseTemperature;
        return this;
    }

    public byte getSterilize() {
        return sterilize;
    }

    public AirConditionerState setSterilize(byte sterilize) {
        this.sterilize = sterilize;
        return this;
    }

    /**
     * Alias of getLevel on the same field; the reflection helpers reach this one through the key
     * levelCode and getLevel through level.
     */
    public byte getLevelCode() {
        return level;
    }

    public AirConditionerState setLevelCode(byte level) {
        this.level = level;
        return this;
    }

    public byte getQuietFlagCode() {
        return quietFlag;
    }

    public AirConditionerState setQuietFlagCode(byte quietFlag) {
        this.quietFlag = quietFlag;
        return this;
    }

    public static final byte FLAG_ON = 1;
    public static final byte FLAG_OFF = 0;

    /** 0:低电量 1:满电量 */
    public static final byte LEVEL_HIGH = 1;
    public static final byte LEVEL_LOW = 0;
    /** 0:关闭 1:自动 2:一档 3:二档 4:三档 5:四档 6:无档 */
    public static final byte WIND_OFF = 0;
    public static final byte WIND_AUTO = 1;
    public static final byte WIND_ONE = 2;
    public static final byte WIND_TWO = 3;
    public static final byte WIND_THREE = 4;
    public static final byte WIND_FOUR = 5;
    public static final byte WIND_NONE = 6;
    /** 0:关闭 1:一档 2:二档 3:三档 4:四档 */
    public static final byte SLEEP_NONE = 0;
    public static final byte SLEEP_ONE = 1;
    public static final byte SLEEP_TWO = 2;
    public static final byte SLEEP_THREE = 3;
    public static final byte SLEEP_FOUR = 4;

    /**
     * decode reads quietFlag from a single bit, so only QUIET_NONE and QUIET_LOW can come back
     * from a frame.
     */
    public static final byte QUIET_NONE = 0;
    public static final byte QUIET_LOW = 1;
    public static final byte QUIET_MID = 2;
    public static final byte QUIET_HIGH = 3;

    /**
     * lockFlag is also one bit in decode, so only LOCK_OFF and LOCK_ON can come back from a frame.
     */
    public static final byte LOCK_OFF = 0;
    public static final byte LOCK_ON = 1;
    public static final byte LOCK_TWO = 2;
    public static final byte LOCK_THREE = 3;

    public static final byte ION_OFF = 0;
    public static final byte FLAG_ENABLED = 1;

    /**
     * The type is copied into stateValue only here, so instances built before a setDefaultType
     * call keep the old value there.
     */
    public AirConditionerState() {
        this.stateValue = defaultType;
    }

    public byte getSleepMode() {
        return sleepMode;
    }

    public AirConditionerState setSleepMode(byte sleepMode) {
        this.sleepMode = sleepMode;
        return this;
    }

    public byte getDisplayFlag() {
        return displayFlag;
    }

    public AirConditionerState setDisplayFlag(byte displayFlag) {
        this.displayFlag = displayFlag;
        return this;
    }

    public byte getWorkMode() {
        return workMode;
    }

    public AirConditionerState setWorkMode(byte workMode) {
        this.workMode = workMode;
        return this;
    }

    public byte getIonFlag() {
        return ionFlag;
    }

    /**
     * Returns void, unlike the chaining setters. setFromJson and generalOperate look setters up by
     * name and parameter type only, so either form is found.
     */
    public void setIonFlag(byte ionFlag) {
        this.ionFlag = ionFlag;
    }

    /**
     * Alias of getIonFlag; encode reads the ion bit through this one.
     */
    public byte getIonMode() {
        return ionFlag;
    }

    public void setIonMode(byte ionFlag) {
        this.ionFlag = ionFlag;
    }

    public byte getSwingFlag() {
        return swingFlag;
    }

    public AirConditionerState setSwingFlag(byte swingFlag) {
        this.swingFlag = swingFlag;
        return this;
    }

    public byte getWindLevel() {
        return windLevel;
    }

    public void setWindLevel(byte windLevel) {
        this.windLevel = windLevel;
    }

    @Deprecated
    public byte getWorkModeCode() {
        return workMode;
    }

    @Deprecated
    public void setWorkModeCode(byte workMode) {
        this.workMode = workMode;
    }

    @Deprecated
    public byte getDisplayFlagCode() {
        return displayFlag;
    }

    /**
     * Writes the same field as setDisplayFlag.
     */
    public void setDisplayFlagCode(byte displayFlag) {
        this.displayFlag = displayFlag;
    }

    public byte getTempUnit() {
        return tempUnit;
    }

    /**
     * Unit 0 is Celsius and any other value counts as Fahrenheit here; decode only ever stores 0
     * or 1.
     */
    public boolean isCelsius() {
        return tempUnit == 0;
    }

    public void setTempUnit(byte tempUnit) {
        this.tempUnit = tempUnit;
    }

    public byte getTemperature() {
        return temperature;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    /**
     * Same field as getPreciseTemperature, reachable through the key temperatureValue.
     */
    public float getTemperatureValue() {
        return preciseTemperature;
    }

    public void setTemperatureValue(float preciseTemperature) {
        this.preciseTemperature = preciseTemperature;
    }

    @Deprecated
    public byte getSleepModeCode() {
        return sleepMode;
    }

    @Deprecated
    public void setSleepModeCode(byte sleepMode) {
        this.sleepMode = sleepMode;
    }

    public byte getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(byte lockFlag) {
        this.lockFlag = lockFlag;
    }

    public byte getPowerOn() {
        return powerOn;
    }

    public void setPowerOn(byte powerOn) {
        this.powerOn = powerOn;
    }

    public byte getHeatFlag() {
        return heatFlag;
    }

    public void setHeatFlag(byte heatFlag) {
        this.heatFlag = heatFlag;
    }

    public byte getSterilizeCode() {
        return sterilize;
    }

    public void setSterilizeCode(byte sterilize) {
        this.sterilize = sterilize;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public byte getQuietFlag() {
        return quietFlag;
    }

    public void setQuietFlag(byte quietFlag) {
        this.quietFlag = quietFlag;
    }

    public byte getFilterFlag() {
        return filterFlag;
    }

    public void setFilterFlag(byte filterFlag) {
        this.filterFlag = filterFlag;
    }

    /**
     * Reads the static type at call time, so it can differ from the stateValue captured in the
     * constructor.
     */
    @Override
    public byte getDeviceType() {
        return defaultType;
    }

    public static byte getDefaultType() {
        return defaultType;
    }

    public static void setDefaultType(byte type) {
        defaultType = type;
    }

    /**
     * Reads a frame already checked by DeviceState.setFromBytes. Frames shorter than 21 bytes
     * return false and leave every field unchanged. Bytes 13, 14 and 16 are split into bit fields,
     * byte 15 into two nibbles, and bytes 10 and 11 give the measured temperature.
     */
    @Override
    public boolean decode(byte[] data) {
        if (data.length >= 21) {
            // Both bytes are read signed, byte 11 adding tenths, e.g. data[10]=20 and data[11]=5 give 20.5.
            float celsiusTemperature = data[10] + (data[11] / 10f);

            // Each shift is followed by a mask, which drops the sign-extended high bits of
            // negative bytes. Swing is bit 7, wind bits 4 to 6, ion bit 3 and mode bits 0 to 2.
            // For 0xA3 that gives swing 1, wind 2, ion 0 and mode 3.
            swingFlag =  (byte) (data[13] >> 7 & 1);
            windLevel =   (byte) ((data[13] >> 4) & 0x07);
            ionFlag =   (byte) ((data[13] >> 3) & 0x01);
            workMode =   (byte) (data[13] & 0x07);

            displayFlag =   (byte) ((data[14] >> 6) & 0x01);
            tempUnit =   (byte) (data[14] >> 5 & 0x01);

            // The unit bit picks how the set point is encoded: Fahrenheit uses a five-bit lookup
            // code, Celsius a four-bit offset from 16. For example, data[14]=0x25 has unit 1 and
            // code 5, giving 69; data[14]=0x08 has unit 0 and gives 24.
            if (tempUnit == 1) {
                temperature = (byte) codeToTemperature((byte) (data[14] & 0x1f));
                preciseTemperature = celsiusToFahrenheit(celsiusTemperature);
            } else {
                temperature = (byte) ((data[14] & 0xf) + 16);
                preciseTemperature = celsiusTemperature;
            }

            // Sleep mode comes from both nibbles of byte 15. A high nibble of 1 or 13 sets the
            // high flag, and a low nibble of exactly 1 sets the low flag.
            byte tmp = (byte) ((data[15] >> 4) & 0xf);
            boolean sleepHigh = (tmp == 1 || tmp == 13) ? true : false;

            byte sleepLow = 0;
            if ((data[15] & 0xf) == 1) {
                sleepLow = 1;
            }

            // The two flags combine into 0 to 3: both give 3, low only gives 2, high only gives 1,
            // and neither gives 0. For example, byte 15 = 0xD1 gives 3.
            if ((sleepLow == 1) && sleepHigh) {
                sleepMode = 3;
            } else if (sleepLow == 1) {
                sleepMode = 2;
            } else if (sleepHigh) {
                sleepMode = 1;
            } else {
                sleepMode = 0;
            }

            lockFlag =  (byte) ((data[16] >> 7) & 0x01);
            powerOn =  (byte) ((data[16] >> 6) & 0x01);
            // Bit 4 of byte 16 is shared: it is the auxiliary heat flag in modes 1 and 2 and the
            // sterilize flag in mode 4. In any other mode, neither field changes.
            if (workMode == 2 || workMode == 1) {
                heatFlag =  (byte) ((data[16] >> 4) & 0x01);
            } else if (workMode == 4) {
                sterilize =  (byte) ((data[16] >> 4) & 0x01);
            }
            // Two bits wide, so level ranges 0 to 3.
            level =  (byte) ((data[16] >> 2) & 0x03);
            quietFlag =  (byte) ((data[16] >> 1) & 0x01);
            filterFlag =  (byte) (data[16] & 0x01);

            return true;
        }
        return false;
    }

    /**
     * Builds a control frame from the current fields and overwrites this.temperature with its
     * clamped value before packing. Fields are not masked, so each value must fit its bit slot or
     * it will overwrite neighbouring bits.
     */
    @Override
    public byte[] encode() {
        // Mirrors decode. Bit 4 of the last payload byte carries heatFlag in modes 1 and 2,
        // sterilize in mode 4, and 0 otherwise.
        byte workmodeCode = 0;
        if (workMode == 2 || workMode == 1) {
            workmodeCode = getHeatFlag();
        } else if (workMode == 4) {
            workmodeCode = getSterilizeCode();
        }

        // Splits sleepMode back into the two bits decode reads: 3 sets both, 1 the high one and 2
        // the low one. Other values, such as 0 or SLEEP_FOUR, set neither.
        int sleepHigh = (sleepMode == 3 || sleepMode == 1) ? 1 : 0;
        int sleepLow = (sleepMode == 3 || sleepMode == 2) ? 1 : 0;

        int temperatureData = 0;

        // Celsius set points are clamped to 16..31 and sent as the offset 0..15; for example, 40
        // becomes 31 and is sent as 15. Fahrenheit set points are clamped to 61..88 and sent as a
        // lookup code; for example, 75 is sent as 8.
        if (tempUnit == 0) {
            if (temperature > 31) {
                this.temperature = 31;
            } else if (temperature < 16) {
                this.temperature = 16;
            }
            temperatureData = temperature - 16;

        } else {
            if (temperature > 88) {
                this.temperature = 88;
            } else if (temperature < 61) {
                this.temperature = 61;
            }
            temperatureData = temperatureToCode(temperature);

        }

        // Only bytes 0, 1 and 4 to 7 are set, and the rest stay zero. buildFrame copies the
        // payload from frame offset 8, so values[4] lands in frame byte 12, and the whole frame is
        // 24 bytes with its CRC.
        byte[] values = new byte[14];
        values[0] = 10;
        values[1] = 10;
        values[4] = (byte) ((getWorkModeCode() | getIonMode() << 3 | getWindLevel() << 4 | getSwingFlag() << 7));
        // The unit bit 5 sits just above the five-bit temperature code, and display goes to bit 6.
        // For example, Celsius 24 with display on gives 0x48.
        values[5] = (byte) (getTempUnit() << 5 | temperatureData | (getDisplayFlagCode() << 6));
        values[6] = (byte) (sleepHigh << 4 | sleepLow);

        values[7] = (byte) (getLockFlag() << 7 | getPowerOn() << 6 | workmodeCode << 4 | getLevel() << 2 | getQuietFlag() << 1
                | getFilterFlag());
        return buildFrame(defaultType, (byte) 0xa1/*161*/, values);
    }

    /**
     * Compares seven fields: ion, set point, mode, sleep, wind, quiet and power. Swing, display,
     * unit, lock, heat and the rest are ignored. A null argument throws NullPointerException.
     */
    public boolean sameSettings(AirConditionerState ac) {
        if (this == ac) return true;
        if (this.ionFlag != ac.ionFlag) return false;
        if (this.temperature != ac.temperature) return false;
        if (this.workMode != ac.workMode) return false;
        if (this.sleepMode != ac.sleepMode) return false;
        if (this.windLevel != ac.windLevel) return false;
        if (this.quietFlag != ac.quietFlag) return false;
        return this.powerOn == ac.powerOn;
    }


    /**
     * Maps a clamped Fahrenheit set point in 61..88 to its five-bit code, for example 75 to 8. Any
     * other value maps to 0, the same code as 61.
     */
    private static byte temperatureToCode(int temperature) {
        switch (temperature) {
            case 88:
                return 31; // 11111
            case 87:
                return 15; // 01111
            case 86:
                return 14; // 01110
            case 85:
                return 29; // 11101
            case 84:
                return 13; // 01101
            case 83:
                return 28; // 11100
            case 82:
                return 12; // 01100
            case 81:
                return 27; // 11011
            case 80:
                return 11; // 01011
            case 79:
                return 26; // 11010
            case 78:
                return 10; // 01010
            case 77:
                return 9; // 01001
            case 76:
                return 24; // 11000
            case 75:
                return 8; // 01000
            case 74:
                return 23; // 10111
            case 73:
                return 7; // 00111
            case 72:
                return 22; // 10110
            case 71:
                return 6; // 00110
            case 70:
                return 21; // 10101
            case 69:
                return 5; // 00101
            case 68:
                return 4; // 00100
            case 67:
                return 19; // 10011
            case 66:
                return 3; // 00011
            case 65:
                return 18; // 10010
            case 64:
                return 2; // 00010
            case 63:
                return 17; // 10001
            case 62:
                return 1; // 00001
            case 61:
                return 0; // 00000

        }
        return 0;
    }


    private int fahrenheitToCelsius(int fahrenheit) {
        return (int) (float) ((fahrenheit - 32) * 5 / 9.0 + 0.5);
    }


    /**
     * Adds 32.5 rather than 32 so that truncation rounds to the nearest degree for positive
     * results. For example, 20.5 Celsius gives 69.4, which is stored as 69.
     */
    private static int celsiusToFahrenheit(float celsius) {

        return (int) (float) (celsius * 1.8 + 32.5);

    }


    /**
     * transfer a fahrenheit temperature code to the temperature in fahrenheit
     *
     * @param code
     * @return temperature in fahrenheit
     */
    private static int codeToTemperature(byte code) {
        // Codes missing from the switch, such as 16, keep this default of 61. Codes 30, 25 and 20
        // give the same results as 14, 9 and 4, and temperatureToCode only ever emits the latter
        // three.
        int temperature = 61;
        switch (code) {
            case 31:
                temperature = 88;
                break;
            case 15:
                temperature = 87;
                break;
            case 30:
            case 14:
                temperature = 86;
                break;
            case 29:
                temperature = 85;
                break;
            case 13:
                temperature = 84;
                break;
            case 28:
                temperature = 83;
                break;
            case 12:
                temperature = 82;
                break;
            case 27:
                temperature = 81;
                break;
            case 11:
                temperature = 80;
                break;
            case 26:
                temperature = 79;
                break;
            case 10:
                temperature = 78;
                break;
            case 25:
            case 9:
                temperature = 77;
                break;
            case 24:
                temperature = 76;
                break;
            case 8:
                temperature = 75;
                break;
            case 23:
                temperature = 74;
                break;
            case 7:
                temperature = 73;
                break;
            case 22:
                temperature = 72;
                break;
            case 6:
                temperature = 71;
                break;
            case 21:
                temperature = 70;
                break;
            case 5:
                temperature = 69;
                break;
            case 20:
            case 4:
                temperature = 68;
                break;
            case 19:
                temperature = 67;
                break;
            case 3:
                temperature = 66;
                break;
            case 18:
                temperature = 65;
                break;
            case 2:
                temperature = 64;
                break;
            case 17:
                temperature = 63;
                break;
            case 1:
                temperature = 62;
                break;
            case 0:
                temperature = 61;
                break;
        }
        return temperature;
    }


}
