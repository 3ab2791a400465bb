/*
 * Holds the last known state of a water purifier and turns raw bytes into that state and commands
 * into bytes. decode reads a received array of at least 35 bytes at fixed offsets, joins
 * big-endian byte pairs, scales the two temperatures by ten and caps both TDS readings.
 * buildCommand fills an 11-byte payload for a query, set, reset or mode command and passes it to
 * the inherited buildFrame with the static device type. buildFrame2 is a separate static helper
 * that adds a header and a CRC16 trailer. decode writes each value to its public field and then
 * through the matching setter, so the setter's value is the one that remains.
 */
package com.obbetia.iot.state;

import android.util.Log;

import com.obbetia.utils.CRC16;


public class WaterPurifierState extends DeviceState {

    public static final byte FLAG_ON = 0x01;
    public static final byte FLAG_OFF = 0x00;
    public static final byte FLAG_FAULT = 0x02;

    public static final byte STATUS_READY = 0x01;
    public static final byte STATUS_BUSY = 0x02;

    public static final int NO_ERROR = 0x00;

    private byte reservedByte1;
    private byte reservedByte2;
    private byte reservedByte3;
    private byte reservedByte4;
    private byte reservedByte5;
    private byte reservedByte6;


    public static final int DEFAULT_SETPOINT = 38;
    public static final int HIGH_THRESHOLD = 75;
    public static final int MAX_THRESHOLD = 95;

    public static final int CMD_QUERY = 0x01;

    public static final int CMD_SET = 0x02;
    public static final int CMD_RESET = 0x03;
    private static final int DEFAULT_PAYLOAD_SIZE = 16;


    public static final int LEVEL_LOW = 0x01;
    public static final int LEVEL_HIGH = 0x02;


    public static final int MODE_FIRST = 0x01;
    public static final int MODE_SECOND = 0x02;
    public static final int MODE_THIRD = 0x03;
    public static final int MODE_FOURTH = 0x04;

    public static final int SPEED_SLOW = 0x01;
    public static final int SPEED_FAST = 0x02;

    public static final int PRIORITY_LOW = 0x01;
    public static final int PRIORITY_HIGH = 0x02;

    public static final int PACKET_STATUS_QUERY = 0x01;
    public static final int PACKET_STATUS_SET = 0x02;
    public static final int PACKET_STATUS_RESET = 0x03;
    public static final int MODE_SET = 0x04;

    public static final byte ENABLE_YES = 0x01;
    public static final byte ENABLE_NO = 0x00;

    public static final int CODE_RESPONSE = 0x11;
    public static final int CODE_REQUEST = 0x12;

    /**
     * Static, shared by every instance and not final, so getDeviceType and buildCommand read its
     * value at call time.
     */
    static byte deviceType = 0x24;
    /**
     * Derived codes: RESPONSE_CODE is 0x11 + 1 = 0x12 and REQUEST_CODE is 0x12 + 1 = 0x13.
     */
    private static final int RESPONSE_CODE = CODE_RESPONSE + 1;
    private static final int REQUEST_CODE = CODE_REQUEST + 1;


    /**
     * decode fills these ten flags from bytes 11 to 20, in the order they are declared here.
     */
    public byte power;
    public byte heatMode;
    public byte filterFlush;
    public byte ionMode;
    public byte coldMode;
    public byte ozone;
    public byte uvState;
    public byte autoMode;
    public byte sleepMode;
    public byte childLock;

    /**
     * These start at 0xFF (255) until a decode; decode overwrites waterTemp and the three
     * pressures, but uvLevel changes only through setUvLevel. tdsIn and tdsOut start at 0.
     */
    public int uvLevel = 0xFF;
    public int waterTemp = 0xFF;
    public int pressureInlet = 0xFF;
    public int pressureOutlet = 0xFF;
    public int pressureTank = 0xFF;
    public int tdsIn, tdsOut;


    /**
     * A float, so decode's division by ten keeps the tenths; it reads 25 until the first decode.
     */
    private float waterTempReading = 25;
    /**
     * Set only through setEnableFlag; decode never changes it.
     */
    private byte enableFlag;

    private byte errorCode;

    public static final byte LOCK_ON = 0x01;

    private int frameCounter;

    /**
     * Starts at DEFAULT_SETPOINT (38); decode does not change it.
     */
    private int tempSetting = DEFAULT_SETPOINT;




    private int flowRate;

    private int waterLevel;

    private int filterLife;

    private int cycleCount;

    private int runtimeHours;

    /**
     * Copies the static type into the inherited stateValue at construction. Later changes to
     * deviceType are not picked up here.
     */
    public WaterPurifierState() {
        stateValue = deviceType;
    }

     public int getFrameCounter() {
        return frameCounter;
    }

    public void setFrameCounter(int frameCounter) {
        this.frameCounter = frameCounter;
    }

    public int getTempSetting() {
        return tempSetting;
    }

    public void setTempSetting(int temperatureSetting) {
        this.tempSetting = temperatureSetting;
    }


    public int getFlowRate() {
        return flowRate;
    }

    public void setFlowRate(int flow) {
        this.flowRate = flow;
    }

    public int getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(int waterLevel) {
        this.waterLevel = waterLevel;
    }

    public int getFilterLife() {
        return filterLife;
    }

    public void setFilterLife(int filterLife) {
        this.filterLife = filterLife;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    /**
     * Always returns a new empty array; outgoing bytes in this class come from buildCommand.
     */
    @Override
    public byte[] encode() {
        return new byte[0];
    }

    // Frame: 'z' 'z', device type, 0xD5, total length, 0, 0, packet id, payload, CRC16
    protected static byte[] buildFrame2(byte shBttyRq, byte packetId, byte[] payload) {

        // Counts the 8 header bytes plus the payload but not the CRC, so an 11-byte payload gives
        // 19.
        byte len = (byte) (6 + 1 + 1 + payload.length);
        byte[] buffer = new byte[len];
        buffer[0] = (byte) 'z';
        buffer[1] = (byte) 'z';
        buffer[2] = (byte) shBttyRq;
        buffer[3] = (byte) 0xD5;
        // The length byte also counts the 2 CRC bytes: 19 + 2 = 21, the size of the array that is
        // returned.
        buffer[4] = (byte) (len + 2);
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) packetId;

        System.arraycopy(payload, 0, buffer, 8, payload.length);
        // The CRC covers the header and the payload, and only the first two bytes of its result
        // are added after them.
        byte[] crc = CRC16.GetCRC16(buffer);
        byte[] bttyFrame = new byte[len + 2];
        System.arraycopy(buffer, 0, bttyFrame, 0, buffer.length);
        System.arraycopy(crc, 0, bttyFrame, buffer.length, 2);

        return bttyFrame;
    }




    /**
     * True only when the flag is exactly 0x01; 0x00, 0x02 or any other value gives false.
     */
    public boolean isEnabled() {
        return (enableFlag == ENABLE_YES);
    }



    /**
     * Returns false and changes nothing when raw has fewer than 35 bytes; a null raw throws
     * NullPointerException at the length check.
     */
    @Override
    public boolean decode(byte[] raw) {


        Log.d("iot", "setFromByte 收到的数据是：" + raw);

        // bytes up to index 34 are read below
        if (raw.length>=35) {
            // Byte 10 goes to the inherited state value; decode never reads bytes 0 to 9.
            setStateValue(raw[10]);


            power=raw[11];
            setPower(power);
            heatMode=raw[12];
            setHeatMode(heatMode);

            filterFlush=raw[13];
            setFilterFlush(filterFlush);
            ionMode=raw[14];
            setIonMode(ionMode);
            coldMode=raw[15];
            setColdMode(coldMode);
            ozone=raw[16];

            setOzone(ozone);
            uvState=raw[17];
            setUvState(uvState);
            autoMode=raw[18];

            setAutoMode(autoMode);
            sleepMode=raw[19];
            setSleepMode(sleepMode);
            childLock=raw[20];
            setChildLock(childLock);



            // Big-endian pair. The & 0xff keeps a byte such as 0xFA at 250 instead of -6. The
            // field holds the raw count only until the setter stores it divided by ten as a float,
            // so 0x01 0x04 gives 260 and then 26.0.
            waterTempReading=((raw[21]&0xff) << 8 )| ((raw[22])&0xff);
            setWaterTempReading(waterTempReading/10);

            int combined,high,low;

            // Same big-endian pair, but the division is integer division, so the tenths are
            // dropped: 0x01 0x07 gives 263 and then 26.
            high=(raw[23]&0xff) << 8  ;
            low=raw[24]&0xff;
            combined=high|low;
            waterTemp=combined;
            setWaterTemp(waterTemp/10);

            // The three pressures are stored without any scaling.
            pressureInlet=((raw[25]&0xff) << 8) |  ((raw[26])&0xff);
            setPressureInlet(pressureInlet);
             pressureOutlet=((raw[27]&0xff) << 8) |  ((raw[28])&0xff);
             setPressureOutlet(pressureOutlet);
           pressureTank=((raw[29]&0xff) << 8) |  ((raw[30])&0xff);
            setPressureTank(pressureTank);

            // Logged after the setters run, so both temperatures show their scaled values.
            Log.d("tag", "setFromByte 关于水温的数据是：" + waterTempReading+" "+waterTemp);
            Log.d("tag", "setFromByte 关于压力的数据是：" + pressureInlet+" "+pressureOutlet+" "+pressureTank);

            // Inlet TDS is capped at 999: 0x04 0x00 gives 1024, which is stored as 999, while
            // values up to 999 are kept.
            tdsIn=((raw[31]&0xff) << 8) |  ((raw[32])&0xff);
            if((tdsIn<=999)){
                tdsIn=tdsIn;
            }else {
                tdsIn=999;
            }

            setTdsIn(tdsIn);

            // Outlet TDS is capped at 88: 0x00 0x64 gives 100, which is stored as 88.
            tdsOut=((raw[33]&0xff) << 8) |  ((raw[34])&0xff);
            if((tdsOut<=88)){
                tdsOut=tdsOut;
            }else {
                tdsOut=88;
            }
            setTdsOut(tdsOut);
            Log.d("tag", "setFromByte 关于TDS的数据是：" +tdsIn+" "+tdsOut);




            return true;
        } else {
            Log.e("tag", "WaterPurifierState 数据长度不对，无法解释");
            return false;
        }

    }





    /**
     * Payload layout: byte 0 is the command code, byte 1 is 0x11, byte 2 is the value and bytes 3
     * to 10 are 0xFF. For example, PACKET_STATUS_SET with value 40 gives 12 11 28 followed by
     * eight FF bytes before framing.
     */
    public byte[] buildCommand(int type, int value) {
        byte[] payload = new byte[11];






        switch (type) {
            case PACKET_STATUS_QUERY:
                payload[0] = (byte) 0x11;
                break;
            case PACKET_STATUS_SET:
                payload[0] = (byte) 0x12;
                // Only the low 8 bits of value are kept, so 300 becomes 0x2C.
                payload[2] = (byte) value;
                break;
            // Reset leaves bytes 0 and 2 at zero, but it still gets the common fill and framing
            // below.
            case PACKET_STATUS_RESET:
                break;
            case MODE_SET:
                payload[0] = (byte) 0x16;
                payload[2] = (byte) value;
                break;
            // An unknown type returns the bare, all-zero 11-byte payload without framing.
            default:
                return payload;
        }

                    // Reached by all four known types.
                    payload[1] = (byte) 0x11;

                    payload[3] = (byte) 0xff;
                    payload[4] = (byte) 0xff;
                    payload[5] = (byte) 0xff;
                    payload[6] = (byte) 0xff;

                    payload[7] = (byte) 0xff;
                    payload[8] = (byte) 0xff;
                    payload[9] = (byte) 0xff;
                    payload[10] = (byte) 0xff;

            // Framed with the current static deviceType and 0xB1 through the inherited buildFrame.
            return buildFrame(deviceType, (byte) 0xB1, payload);
        }





    /**
     * Reads the static field on each call.
     */
    @Override
    public byte getDeviceType() {
        return deviceType;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public byte getHeatMode() {
        return heatMode;
    }


    public void setHeatMode(byte heatMode) {
        this.heatMode = heatMode;
    }

    public byte getFilterFlush() {
        return filterFlush;
    }

    public void setFilterFlush(byte filterFlush) {
        this.filterFlush = filterFlush;
    }

    public byte getIonMode() {
        return ionMode;
    }




    public void setIonMode(byte ionMode) {
        this.ionMode = ionMode;
    }

    public byte getColdMode() {
        return coldMode;
    }

    public void setColdMode(byte coldMode) {
        this.coldMode = coldMode;
    }

    public byte getOzone() {
        return ozone;
    }

    public void setOzone(byte ozone) {
        this.ozone = ozone;
    }

    public byte getUvState() {
        return uvState;
    }

    public void setUvState(byte uvState) {
        this.uvState = uvState;
    }

    public byte getAutoMode() {
        return autoMode;
    }

    public void setAutoMode(byte autoMode) {
        this.autoMode = autoMode;
    }

    public byte getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(byte sleepMode) {
        this.sleepMode = sleepMode;
    }

    public byte getChildLock() {
        return childLock;
    }

    public void setChildLock(byte childLock) {
        this.childLock = childLock;
    }

    public int getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(int waterTemp) {
        this.waterTemp = waterTemp;
    }

    public int getPressureInlet() {
        return pressureInlet;
    }

    public void setPressureInlet(int pressureInlet) {
        this.pressureInlet = pressureInlet;
    }

    public int getPressureOutlet() {
        return pressureOutlet;
    }

    public void setPressureOutlet(int pressureOutlet) {
        this.pressureOutlet = pressureOutlet;
    }

    public int getPressureTank() {
        return pressureTank;
    }

    public void setPressureTank(int pressureTank) {
        this.pressureTank = pressureTank;
    }

    public byte getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(byte enableFlag) {
        this.enableFlag = enableFlag;
    }




    public byte getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(byte errorCode) {
        this.errorCode = errorCode;
    }

    public int getUvLevel() {
        return uvLevel;
    }

    public void setUvLevel(int uvLevel) {
        this.uvLevel = uvLevel;
    }

    public float getWaterTempReading() {
        return waterTempReading;
    }

    /**
     * Stores its argument in waterTempReading; decode passes the value already divided by ten.
     */
    public void setWaterTempReading(float waterTemp) {
        this.waterTempReading = waterTemp;
    }

    public int getTdsOut() {
        return tdsOut;
    }

    public void setTdsOut(int tdsOut) {
        this.tdsOut = tdsOut;
    }

    public int getTdsIn() {
        return tdsIn;
    }

    public void setTdsIn(int tdsIn) {
        this.tdsIn = tdsIn;
    }

    public int getRuntimeHours() {
        return runtimeHours;
    }

    public void setRuntimeHours(int runtimeHours) {
        this.runtimeHours = runtimeHours;
    }

    /**
     * Returns 0 whatever deviceType holds.
     */
    public static byte defaultType() {
        return 0;
    }

}
