package com.ixralin.obbetia.nankin.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of the model queries (getModelAllByMac, getModelByCode, getModelByTypeId): errCode "0"
 * means OK, data the models found.
 */
public class DeviceModelList {
    String errCode;
    ArrayList<DeviceModel> data;

    public String getErrCode() {
        return errCode;
    }

    public ArrayList<DeviceModel> getData() {
        return data;
    }

    /**
     * One appliance model; mac is set when the model was found by an appliance's MAC. protocol
     * is WashMachineDrumDD, WashMachineDrumCIM, WashMachinePulsator or Refrigerator.
     */
    public static class DeviceModel implements Serializable {
        String mac;
        String model_name;
        String protocol;

        public String getMac() {
            return mac;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getProtocol() {
            return protocol;
        }
    }
}
