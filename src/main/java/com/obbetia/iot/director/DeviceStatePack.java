/*
 * Pairs a device with its cached DeviceState, as DeviceDirector stores one pack per UID. Both
 * fields are final, but DeviceDirector mutates the state object in place. Equality, hashing and
 * copies are based on both fields.
 */
package com.obbetia.iot.director;

import com.obbetia.core.DeviceInf;
import com.obbetia.iot.state.DeviceState;
import com.obbetia.utils.Utils;

public class DeviceStatePack {
    private final DeviceInf device;
    private final DeviceState state;

    public final DeviceInf getDevice() {
        return this.device;
    }

    public final DeviceState getState() {
        return this.state;
    }

    public DeviceStatePack(DeviceInf device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    public final DeviceInf component1() {
        return this.device;
    }

    public final DeviceState component2() {
        return this.state;
    }

    /**
     * Builds a new pack from the arguments alone; the receiver's fields are not used.
     */
    public final DeviceStatePack copy(DeviceInf device, DeviceState state) {
        return new DeviceStatePack(device, state);
    }

    /**
     * Bit 1 of mask keeps the given pack's device and bit 2 keeps its state, overriding the
     * arguments. For example, mask 3 yields an equal copy of pack and mask 0 uses both arguments;
     * the last parameter is unused.
     */
    public static DeviceStatePack copyWithDefaults(DeviceStatePack pack, DeviceInf device, DeviceState state, int mask, Object ignored) {
        if (0 != (mask & 1)) {
            device = pack.device;
        }

        if (0 != (mask & 2)) {
            state = pack.state;
        }

        return pack.copy(device, state);
    }

    public String toString() {
        return "DeviceStatePack(device=" + this.device + ", state=" + this.state + ")";
    }

    /**
     * A null field hashes as 0, so two null fields give 0 and a device alone gives its hash times
     * 31.
     */
    public int hashCode() {
        DeviceInf currentDevice = this.device;
        int result = (currentDevice != null ? currentDevice.hashCode() : 0) * 31;
        DeviceState currentState = this.state;
        return result + (currentState != null ? currentState.hashCode() : 0);
    }

    /**
     * True only for another DeviceStatePack whose device and state both match through
     * Utils.equals.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DeviceStatePack) {
                DeviceStatePack pack = (DeviceStatePack) other;
                if (Utils.equals(this.device, pack.device) && Utils.equals(this.state, pack.state)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
