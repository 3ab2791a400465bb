package com.ixralin.obbetia.nankin.entity;

import java.io.Serializable;

/**
 * Base of the appliance states (washers, fridge, purifier): the appliance type code each
 * constructor sets. Screens clone a state to change it before sending it.
 */
public class BaseAppliance implements Serializable, Cloneable {
    // 设备类型代码
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
