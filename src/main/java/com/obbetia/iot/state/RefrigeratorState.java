/*
 * Turns refrigerator status frames into fields and builds control frames for frame type 0x23,
 * using the buildQuery and buildFrame helpers it inherits from DeviceState. decode picks one of
 * two byte layouts depending on whether byte 10 holds the 0xAA confirm marker, and records that
 * choice in frameValid. The control setters (lock, power, mode and set temperatures) record both
 * the new value and which control it was. In the confirmed layout encode then sends only that last
 * control as a single CRC-checked command; otherwise it sends the full state. Temperatures travel
 * offset by 100, so values below zero fit in an unsigned byte.
 */
package com.obbetia.iot.state;

import android.util.Log;

import com.obbetia.utils.CRC16;

public class RefrigeratorState extends DeviceState
{
    /**
     * Used as the state value, the query and control frame type, and the device type.
     */
    static byte frameType = 0x23;

    /**
     * fromCode matches each constant by its numeric code; getDisplayName returns its short code
     * and getExtraInfo its description.
     */
    public enum RefrigeratorErrorCode {
        /*
        * 00    正常
        * 01    冷藏室传感器故障
        * 02    变温室传感器故障
        * 03    冷冻室传感器故障
        * 04    环境温度传感器故障
        * 05    冷冻化霜传感器故障
        * 06    通信故障或型号不匹配故障
        * 07    开门时间超时故障
        * 08    冷冻风机故障
        */

        OK(0, "正常", ""),
        STORE_SENSE_FAILURE(1, "冷藏室传感器故障", "RS"),
        VARIABLE_SENSE_FAILURE(2, "变温室传感器故障", "CS"),
        FREEZE_SENSE_FAILURE(3, "冷冻室传感器故障", "FS"),
        ENV_TEMP_SENSE_FAILURE(4, "环境温度传感器故障", "ES"),
        DEFROST_FROZEN_FAILURE(5, "冷冻化霜传感器故障", "Fd"),
        COMMUNICATION_FAILURE(6, "通信故障或型号不匹配故障", "UC"),
        DOOR_OPEN_ALTER(7, "开门时间超时故障", "dR"),
        FROZEN_FAN_FAILURE(8, "冷冻风机故障", "FF");


        private int code;
        private String description;
        private String shortCode;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for a null one.
         */
        public static RefrigeratorErrorCode fromName(String name)
        {
            return RefrigeratorErrorCode.valueOf(RefrigeratorErrorCode.class, name);
        }

        public static RefrigeratorErrorCode[] getAll()
        {
            return values().clone();
        }

        private RefrigeratorErrorCode(int value, String bash, String shortCode){
            code = value;
            this.description = bash;
            this.shortCode = shortCode;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Linear scan that returns null for any code outside 0 to 8. A raw fault byte of 0xFF
         * arrives as -1 and also gives null.
         */
        public static RefrigeratorErrorCode fromCode(int code)
        {
            for (RefrigeratorErrorCode c: RefrigeratorErrorCode.getAll())
            {
                if (code == c.code) return c;
            }
            return null;
        }

        public String getShortCode() {
            return shortCode;
        }
    }

    /**
     * Names the single control that encode sends in the confirmed layout; each control setter
     * selects one.
     */
    public enum ControlEnum
    {
        ChildLock,
        StoreRoomPower,
        VariableRoomPower,
        FreezeRoomPower,
        Model,
        StoreRoomSetTemp,
        VariableRoomSetTemp,
        FreezeRoomSetTemp;

        public static ControlEnum fromName(String name)
        {
            return ControlEnum.valueOf(ControlEnum.class, name);
        }
        public static ControlEnum[] getAll()
        {
            return values().clone();
        }

    }

    public static byte protocolVersion = 0x01;
    public static final byte LOCK_ON  = 0x01;
    public static final byte LOCK_OFF = 0x00;
    public static final byte POWER_ON  = 0x01;
    public static final byte POWER_OFF = 0x00;
    public static final byte MODE_1 = 0x01;
    public static final byte MODE_2 = 0x02;
    public static final byte MODE_3 = 0x03;
    public static final byte MODE_4 = 0x04;
    public static final byte MODE_5 = 0x05;


    public static final byte CMD_CHILD_LOCK         = 0x01;
    public static final byte CMD_STORE_POWER        = 0x02;
    public static final byte CMD_VARIABLE_POWER     = 0x03;
    public static final byte CMD_FREEZE_POWER       = 0x04;
    public static final byte CMD_STORE_TEMP         = 0x05;
    public static final byte CMD_VARIABLE_TEMP      = 0x06;
    public static final byte CMD_FREEZE_TEMP        = 0x07;
    public static final byte CMD_MODEL              = 0x08;

    /**
     * False until decode sees 0xAA at byte 10; it chooses both decode's field offsets and encode's
     * frame layout.
     */
    private boolean frameValid = false;
    /**
     * Together with currentValue's LOCK_ON default, an encode in the confirmed layout before any
     * setter is called sends child lock on.
     */
    private ControlEnum currentControl = ControlEnum.ChildLock;

    private byte childLock;
    private byte storeRoomPower;
    private byte variableRoomPower;
    private byte freezeRoomPower;
    private byte model;
    private byte storeRoomSetTemp;
    private byte variableRoomSetTemp;
    private byte freezeRoomSetTemp;
    private byte ambientTemp;
    private byte defrostTemp;
    private byte evaporatorTemp;
    private byte condenserTemp;
    /**
     * Filled only by the unconfirmed layout; a confirmed frame leaves the previous value in place.
     */
    private byte sensorTemp;

    /**
     * Raw signed byte, which fromCode compares directly against the error codes.
     */
    private byte faultCode;

    private byte currentValue = LOCK_ON;

    public boolean isChildLockOn(){return childLock == LOCK_ON;}
    public boolean isStoreRoomPowerOn(){return storeRoomPower == POWER_ON;}
    public boolean isVariableRoomPowerOn(){return variableRoomPower == POWER_ON;}
    public boolean isFreezeRoomPowerOn(){return freezeRoomPower == POWER_ON;}

    public RefrigeratorState(){
        stateValue = frameType;
    }

    @Override
    public boolean decode(byte[] data) {

        // Both layouts read up to index 23, so 24 bytes is the minimum. A shorter array returns
        // false with every field untouched, and a null array throws.
        if(data.length < 24)
        {
            Log.e("tag","RefrigeratorState 数据长度不对，无法解释");
            return false;
        }
        // Byte 5 is stored as the state value in both layouts.
        setStateValue(data[5]);
        // Masking with 0xFF makes the byte unsigned; without it a signed byte could never equal
        // 0xAA (170).
        frameValid = (0xAA == (data[10] & 0xFF)) ? true : false;
        if(frameValid){
            childLock = data[11];
            storeRoomPower = data[12];
            variableRoomPower =data[13];
            freezeRoomPower = data[14];
            model = data[15];
            // Each temperature is an unsigned byte minus 100: 0x5A (90) gives -10 and 0x7D (125)
            // gives 25. A raw 228 becomes 128, which wraps to -128 when cast to a byte.
            storeRoomSetTemp =(byte)((data[16]&0xFF)-100);
            variableRoomSetTemp = (byte)((data[17]&0xFF)-100);
            freezeRoomSetTemp = (byte)((data[18]&0xFF)-100);
            ambientTemp = (byte)((data[19]&0xFF)-100);
            defrostTemp = (byte)((data[20]&0xFF)-100);
            evaporatorTemp = (byte)((data[21]&0xFF)-100);
            condenserTemp = (byte)((data[22]&0xFF)-100);
            faultCode = data[23];
        }
        else
        {
            // Without the marker the same fields start one byte earlier, at 10. Sensor temperature
            // takes 21 and condenser 22, so the fault code stays at 23 in both layouts.
            childLock = data[10];
            storeRoomPower = data[11];
            variableRoomPower =data[12];
            freezeRoomPower = data[13];
            model = data[14];
            storeRoomSetTemp =(byte)((data[15]&0xFF)-100);
            variableRoomSetTemp = (byte)((data[16]&0xFF)-100);
            freezeRoomSetTemp = (byte)((data[17]&0xFF)-100);
            ambientTemp = (byte)((data[18]&0xFF) - 100);
            defrostTemp = (byte)((data[19]&0xFF) - 100);
            evaporatorTemp = (byte)((data[20]&0xFF) - 100);
            sensorTemp = (byte)((data[21]&0xFF) - 100);
            condenserTemp = (byte)((data[22]&0xFF) - 100);
            faultCode = data[23];
        }



        return true;
    }

    @Override
    public byte[] getQuery() {
        // The query carries only the frame type; buildQuery does the framing.
        return buildQuery(frameType);
    }

    @Override
    public byte[] encode() {

        // Index where the CRC starts, right after the five payload bytes.
        int len = 5;
        if(frameValid) // 确认位存在
        {
            // The payload is two 0x0a bytes, the 0xAA confirm marker, a command byte and the value
            // byte.
            byte[] value = {0,0,0,0,0};
            value[0] = 0x0a;
            value[1] = 0x0a;
            value[2] = (byte)0xAA;
            switch (currentControl){
                case ChildLock:
                    value[3] = 0x01;
                    value[4] = currentValue;
                    break;
                case StoreRoomPower:
                    value[3] = 0x02;
                    value[4] = currentValue;
                    break;
                case VariableRoomPower:
                    value[3] = 0x03;
                    value[4] = currentValue;
                    break;
                case FreezeRoomPower:
                    value[3] = 0x04;
                    value[4] = currentValue;
                    break;
                case Model:
                    value[3] = 0x0d;
                    value[4] = currentValue;
                    break;
                case StoreRoomSetTemp:
                    value[3] = 0x05;
                    // Adds back decode's offset of 100; for example, a set temperature of -18 is
                    // sent as 82 (0x52).
                    value[4] =(byte)(currentValue+100);
                    break;
                case VariableRoomSetTemp:
                    value[3] = 0x06;
                    value[4] = (byte)(currentValue+100);
                    break;
                case FreezeRoomSetTemp:
                    value[3] = 0x07;
                    value[4] = (byte)(currentValue+100);
                    break;
                default:
                    break;
            }
            // The CRC covers only the marker, command and value bytes, not the two leading 0x0a
            // bytes.
            byte[] crcData = new byte[3];
            crcData[0] = value[2];
            crcData[1] = value[3];
            crcData[2] = value[4];
            byte[] crc = CRC16.GetCRC16(crcData);
            byte[] sendBuff = new byte[len+3];
            System.arraycopy(value, 0, sendBuff, 0 , value.length);
            // crc[1] is written before crc[0], and a 0x55 trailer follows, giving 8 bytes: 0a 0a
            // AA cmd val crc[1] crc[0] 55.
            sendBuff[len] = crc[1];
            sendBuff[len+1] = crc[0];
            sendBuff[len+2] = (byte)0x55;
            return buildFrame(frameType, (byte) 0xA1, sendBuff);
        }
        else // 没有确认位 可包含所有控制命令
        {
            // Sends the whole state from the fields, meaning the last decoded values plus any
            // setter changes. Bytes 10 to 13 of the 14-byte buffer stay zero.
            int commandLength = 14;
            byte[] value = new byte[commandLength];
            value[0] = 0x0a;
            value[1] = 0x0a;
            value[2] = childLock;
            value[3] = storeRoomPower;
            value[4] = variableRoomPower;
            value[5] = freezeRoomPower;
            value[6] = model;
            // Reverses decode's offset of 100 for each set temperature.
            value[7] = (byte) (storeRoomSetTemp+100);
            value[8] = (byte) (variableRoomSetTemp+100);
            value[9] = (byte) (freezeRoomSetTemp+100);

            return buildFrame(frameType, (byte) 0xA1, value);

        }
    }
    @Override
    public byte getDeviceType() {
        return frameType;
    }


    public byte getChildLock() {
        return childLock;
    }

    /**
     * Also marks child lock as the pending control. Only the last control setter called before
     * encode is sent in the confirmed layout.
     */
    public void setChildLock(byte childLock) {
        this.childLock = childLock;
        currentControl = ControlEnum.ChildLock;
        currentValue = childLock;
    }

    public byte getStoreRoomPower() {
        return storeRoomPower;
    }

    public void setStoreRoomPower(byte storeRoomPower) {
        this.storeRoomPower = storeRoomPower;
        currentControl = ControlEnum.StoreRoomPower;
        currentValue = storeRoomPower;
    }

    public byte getVariableRoomPower() {
        return variableRoomPower;
    }

    public void setVariableRoomPower(byte variableRoomPower) {
        this.variableRoomPower = variableRoomPower;
        currentControl = ControlEnum.VariableRoomPower;
        currentValue = variableRoomPower;
    }

    public byte getFreezeRoomPower() {
        return freezeRoomPower;
    }

    public void setFreezeRoomPower(byte freezeRoomPower) {
        this.freezeRoomPower = freezeRoomPower;
        currentControl = ControlEnum.FreezeRoomPower;
        currentValue = freezeRoomPower;
    }

    public byte getModel() {
        return model;
    }

    public void setModel(byte model) {
        this.model = model;
        currentControl = ControlEnum.Model;
        currentValue = model;
    }

    public byte getStoreRoomSetTemp() {
        return storeRoomSetTemp;
    }

    public void setStoreRoomSetTemp(byte storeRoomSetTemp) {
        this.storeRoomSetTemp = storeRoomSetTemp;
        currentControl = ControlEnum.StoreRoomSetTemp;
        currentValue = storeRoomSetTemp;
    }

    public byte getVariableRoomSetTemp() {
        return variableRoomSetTemp;
    }

    public void setVariableRoomSetTemp(byte variableRoomSetTemp) {
        this.variableRoomSetTemp = variableRoomSetTemp;
        currentControl = ControlEnum.VariableRoomSetTemp;
        currentValue = variableRoomSetTemp;
    }

    public byte getFreezeRoomSetTemp() {
        return freezeRoomSetTemp;
    }

    public void setFreezeRoomSetTemp(byte freezeRoomSetTemp) {
        this.freezeRoomSetTemp = freezeRoomSetTemp;
        currentControl = ControlEnum.FreezeRoomSetTemp;
        currentValue = freezeRoomSetTemp;
    }

    public byte getAmbientTemp() {
        return ambientTemp;
    }

    /**
     * The sensor-reading setters leave currentControl alone, so encode never sends these values.
     */
    public void setAmbientTemp(byte ambientTemp) {
        this.ambientTemp = ambientTemp;
    }

    public byte getDefrostTemp() {
        return defrostTemp;
    }

    public void setDefrostTemp(byte defrostTemp) {
        this.defrostTemp = defrostTemp;
    }

    public byte getEvaporatorTemp() {
        return evaporatorTemp;
    }

    public void setEvaporatorTemp(byte evaporatorTemp) {
        this.evaporatorTemp = evaporatorTemp;
    }

    public byte getCondenserTemp() {
        return condenserTemp;
    }

    public void setCondenserTemp(byte condenserTemp) {
        this.condenserTemp = condenserTemp;
    }

    public byte getSensorTemp() {
        return sensorTemp;
    }

    public void setSensorTemp(byte sensorTemp) {
        this.sensorTemp = sensorTemp;
    }

    /**
     * Returns the short code for faultCode, such as "dR" for 7. It gives "" for an unknown code
     * and for code 0, whose short code is empty.
     */
    @Override
    public String getDisplayName() {

        RefrigeratorErrorCode errorState = RefrigeratorErrorCode.fromCode(faultCode);
        if (errorState == null) return "";
        else return errorState.shortCode;
    }

    /**
     * Returns the description of the matching fault code, or "" when fromCode finds none.
     */
    @Override
    public String getExtraInfo() {

        RefrigeratorErrorCode errorState = RefrigeratorErrorCode.fromCode(faultCode);
        if (errorState == null) return "";
        else return errorState.description;
    }
}
