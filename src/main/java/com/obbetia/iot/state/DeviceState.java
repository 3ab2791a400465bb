/*
 * Base class for appliance states, handling the frame format they share and generic access to
 * their properties by name. Incoming bytes go through setFromBytes, which checks the frame header
 * before handing the bytes to the subclass decode. Outgoing frames come from encode or buildQuery,
 * both built by buildFrame with a CRC appended. setFromJson, setFromMap and toggleSwitch find
 * setters and getters by reflection, forming a method name from "set" or "get" plus the key passed
 * through Utils.upperCaseFirstLetter.
 */
package com.obbetia.iot.state;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbetia.utils.CRC16;
import com.obbetia.utils.HexByteConver;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Device state
 */
public abstract class DeviceState {
    private static final int HEAD_LENGTH = 10;
    /**
     * Order matters: generalOperate tries setters taking these types in this sequence and stops at
     * the first one it can invoke.
     */
    private static final Class[] PRIMITIVE_TYPES = { byte.class, short.class, int.class, boolean.class };
    private static final Map<Class, Class> BOX_TYPES = new HashMap<>();
    static {
        BOX_TYPES.put(byte.class,Byte.class);
        BOX_TYPES.put(short.class,Short.class);
        BOX_TYPES.put(boolean.class,Boolean.class);
        BOX_TYPES.put(int.class,Integer.class);
    }

    /**
     * Set by subclasses in their constructor; AirConditionerState copies its device type here.
     */
    protected int stateValue;
    protected byte status;

    public abstract byte getDeviceType();

    /**
     * 设备的中文名称
     * @return if return null use English name
     */
    public String getDisplayName() {
        return null;
    }

    public boolean setFromBytes(byte[] data) {
        if (data == null) {
            Logger.i("setFromByte data null");
            return false;
        }
        // A frame must start with two bytes of 0x7a, be at least HEAD_LENGTH bytes long and carry
        // 0xa3 in byte 7. Only then does the subclass decode run, and decode may demand more
        // bytes.
        if (data.length < 2 || data[0] != data[1] || (data[0] & 0xff) != 0x7a) {
            Logger.i("setFromByte head error");
            return false;
        }
        if (data.length < HEAD_LENGTH || (data[7] & 0xff) != 0xa3) {
            return false;
        }

        return decode(data);
    }

    /**
     * Interface must be implemented
     * @param data
     * @return true if the data was decoded
     */
    protected abstract boolean decode(byte[] data);

    public abstract byte[] encode();


    /**
     * @param type 表示设备种类，如冰箱、热水器、空调、洗衣机等
     * @return Protocol format
     */
    public static byte[] buildQuery(byte type) {
        return buildFrame(type, (byte)0xa2/*162*/, new byte[]{0,0});
    }

    public byte[] getQuery() {
        return buildQuery(getDeviceType());
    }

    /**
     * Lays out the header, command and payload, then appends two CRC bytes computed over
     * everything before them. The length is held in a byte, so a payload over 119 bytes gives a
     * negative size and the array allocation throws. Byte 4 holds the full size including the CRC:
     * buildQuery's 2-byte payload gives 10 bytes plus the CRC, so byte 4 is 12.
     */
    protected static byte[] buildFrame(byte type, byte cmd, byte[] data) {
        byte length = (byte) (data.length + 8);
        byte[] b = new byte[length];
        b[0] = (byte)0x7a;
        b[1] = (byte)0x7a;

        b[2] = type;
        b[3] = (byte)0xd5;

        b[4] = (byte)(length + 2);//数据长度
        b[5] = 0x00;
        b[6] = 0x00;

        b[7] = cmd;

        System.arraycopy(data, 0, b, 8, data.length);//添加有效码
        byte[] crc = CRC16.GetCRC16(b);

        //下面添加两个验证码
        byte[] d = new byte[length + 2];
        System.arraycopy(b, 0, d, 0, b.length);

        // Only the first two bytes returned by CRC16.GetCRC16 are appended.
        System.arraycopy(crc, 0, d, b.length, 2);

        System.out.println("hex Data =" + HexByteConver.byte2HexStr(d));

        return d;
    }

    public int getStateValue() {
        return stateValue;
    }

    public void setStateValue(int stateValue) {
        this.stateValue = stateValue;
    }

    /**
     * Applies each JSON property through the matching setter, trying byte, short, boolean and int
     * parameters in turn. It returns false at the first key that no setter accepts, leaving
     * earlier keys already applied. getDeclaredMethod skips inherited methods, so setters defined
     * only here, such as setStatus, are never reached from a subclass.
     */
    public boolean setFromJson(String json) {
        JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();

        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            String methodName = "set" + Utils.upperCaseFirstLetter(key);
            try {
                Method method = getClass().getDeclaredMethod(methodName, byte.class);
                method.invoke(this, entry.getValue().getAsByte());
            } catch (Exception e) {
                try {
                    Method method = getClass().getDeclaredMethod(methodName, short.class);
                    method.invoke(this, entry.getValue().getAsShort());
                } catch (Exception e2) {
                    try {
                        Method method = getClass().getDeclaredMethod(methodName, boolean.class);
                        method.invoke(this, entry.getValue().getAsBoolean());
                    } catch (Exception e3) {
                        try {
                            Method method = getClass().getDeclaredMethod(methodName, int.class);
                            method.invoke(this, entry.getValue().getAsInt());
                        } catch (Exception e4) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Tries PRIMITIVE_TYPES in order and invokes the first declared setter that accepts the
     * converted value. A value whose box type does not match becomes a Byte: a Boolean becomes 1
     * or 0, and anything else is parsed as a Double and cast to byte, so 2.7 becomes 2 and 300
     * becomes 44. A conversion failure moves on to the next type.
     */
    private boolean generalOperate(String key, Object value) {
        String methodName = "set" + Utils.upperCaseFirstLetter(key);
        Logger.i("generalOperate call " + methodName);
        Exception exception = null;
        Method method = null;
        for (Class cls:PRIMITIVE_TYPES) {
            try {
                method = getClass().getDeclaredMethod(methodName, cls);
                try {
                    Object argument = value;
                    if (value.getClass() != BOX_TYPES.get(cls)) {//如果类型不同，尝试强制转换
                        if (value.getClass() == Boolean.class) {
                            argument = (Boolean) value ? Byte.valueOf((byte)1) : Byte.valueOf((byte)0);
                        } else {
                            try {
                                argument = (byte)Double.valueOf(value.toString()).intValue();
                            } catch (Exception e) {
                                Logger.e(e.getMessage());
                                continue;
                            }
                        }
                    }
                    method.invoke(this, argument);
                    exception = null;
                    break;
                } catch (Exception e1) {
                    exception = e1;
                    Logger.e("generalOperate method.invoke fail " + methodName);
                }

            } catch (Exception e) {
                // no setter taking this type, try the next one
            }
        }
        // When no setter exists at all, exception stays null, so this only logs and still returns
        // true. False comes only from a failed invoke with no later success.
        if (method == null) {
            Logger.e("method not find!");
        }
        if (exception != null) {
            Logger.w("generalOperate method fail " + methodName + " " + exception.getMessage());
            exception.printStackTrace();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null both when the getter is missing and when it throws, so callers cannot tell a
     * missing property from a failure.
     */
    private Object generalGet(String key) {
        String methodName = "get" + Utils.upperCaseFirstLetter(key);

        Method declaredMethod = null;
        try {
            declaredMethod = getClass().getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            Logger.i("generalGet " + methodName + " not found");
            return null;
        }
        try {
            return declaredMethod.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("generalGet " + methodName + " operate fail");
            return null;
        }
    }

    /**
     * Every entry is attempted. The result is true if at least one generalOperate call returned
     * true, and false for an empty map.
     */
    public boolean setFromMap(Map<String, Object> source) {
        boolean result = false;
        for (Map.Entry<String, Object> entry:source.entrySet()) {
            result |= generalOperate(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public byte[] toQueryFrame() {
        return buildQuery(getDeviceType());
    }

    public Map<String, Object> toMap() throws Exception {
        return Utils.introspect(this);
    }

    /**
     * Boolean values are negated; other values are parsed as integers, with 0 becoming 1 and any
     * other number becoming 0, so a wind level of 3 becomes 0. Text that is not an integer, such
     * as 1.5, throws inside the try and yields false.
     */
    public boolean toggleSwitch(String property) {
        Object current = generalGet(property);
        if (current == null) {
            return false;
        }
        try {
            Logger.i("toggleSwitch current " + current);
            Object next = 1;
            if (current instanceof Boolean) {
                next = !((Boolean) current);
            } else {
                next = Integer.valueOf(current.toString()).intValue() == 0 ? 1 : 0;
            }
            Logger.i("toggleSwitch next " + next);
            return generalOperate(property, next);
        } catch (Exception e) {
            Logger.e("toggleSwitch fail " + e.getMessage());
            return false;
        }
    }

    /**
     * DeviceState does not implement Cloneable, so unless a subclass does, super.clone throws and
     * this returns null after printing the stack trace.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public static void main(String[] args) {
        Integer.valueOf(Float.valueOf("12.23").intValue()).intValue();
        Logger.i(Integer.valueOf((Double.valueOf(1.2)).intValue()));
    }

    public String getExtraInfo() {

        return null;
    }
}
