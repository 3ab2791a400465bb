/*
 * Holds one sensor sample: its type, the raw integer reading and the converted decimal value,
 * stamped with the time of creation. It is Serializable, so samples can be passed or stored as
 * objects.
 */
package com.obbetia.iot.generic;

import java.io.Serializable;
import java.math.BigDecimal;

public class SensorValue implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Taken from the system clock in epoch milliseconds when the object is built; this class has
     * no setter for it.
     */
    protected Long timestamp = System.currentTimeMillis();
    protected SensorType sensorType;
    protected int rawValue;
    protected BigDecimal value;

    public SensorValue(SensorType sensorType, int rawValue, BigDecimal value) {
        this.sensorType = sensorType;
        this.rawValue = rawValue;
        this.value = value;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public int getRawValue() {
        return rawValue;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Writes the value without scientific notation, followed by the unit the sensor type gives
        // for this raw value; a null value throws here.
        return value.toPlainString() + sensorType.getUnit(rawValue);
    }
}
