/*
 * Supplies a boxed enable flag, which the Boolean type lets be null.
 */
package com.obbetia.iot.scene;

public interface EnableSupplier {
    Boolean getEnabled();
}
