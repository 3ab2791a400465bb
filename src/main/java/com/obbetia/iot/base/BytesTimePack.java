package com.obbetia.iot.base;

/**
 * A packet and the time it was sent, in milliseconds.
 */
public class BytesTimePack {
    private final byte[] data;
    private final long time;

    public BytesTimePack(byte[] data, long time) {
        this.data = data;
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public long getTime() {
        return time;
    }
}
