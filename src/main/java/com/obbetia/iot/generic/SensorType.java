package com.obbetia.iot.generic;

/**
 * Sensor kinds and the unit each reading is shown in.
 */
public enum SensorType {
    DISTANCE("cm"),
    TEMPERATURE("℃"),
    HUMIDITY("%"),
    AIR_PURITY("μg/m³");

    private final String unit;

    SensorType(String unit) {
        this.unit = unit;
    }

    public String getUnit(int rawValue) {
        return unit;
    }
}
