/*
 * Supplies a boxed switch state, which may be null.
 */
package com.obbetia.iot.scene;

public interface SwitchSupplier {
    Boolean getSwitch();
}
