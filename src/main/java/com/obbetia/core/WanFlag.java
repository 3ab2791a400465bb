/*
 * Wraps a nullable WAN status bitfield and tests its activation, MQTT and first-activation bits; a
 * null field makes every test return false. The static factories build it from a WanGetter or from
 * a device that implements one.
 */
package com.obbetia.core;

public class WanFlag
{
    /**
     * 认证成功
     */
    public final static int ACTIVATE =						(1 << 0);

    /**
     * 与mqtt服务器建立连接
     */
    public final static int MQTT =							(1 << 1);
    /**
     * 表示此设备已经认证过
     */
    public final static int First_ACTIVATE =                (1 << 2);
    private Integer mWanFlag;

    public WanFlag(Integer wlanFlag)
    {
        mWanFlag = wlanFlag;
    }

    public boolean isMqttOK()
    {
        if (mWanFlag == null)
        {
            return false;
        }
        else
        {
            return (mWanFlag & MQTT) == MQTT;
        }
    }

    public boolean isActivateOK()
    {
        if (mWanFlag == null)
        {
            return false;
        }
        else
        {
            // Because ACTIVATE is 1, comparing with 1 is the same as comparing with ACTIVATE.
            return (mWanFlag & ACTIVATE) == 1;
        }
    }

    public boolean hasBeenActivate() {
        if (mWanFlag == null) {
            return false;
        } else {
            return (mWanFlag & First_ACTIVATE) == First_ACTIVATE;
        }
    }

    public Integer getWanFlag()
    {
        return mWanFlag;
    }

    /**
     * The getter must be non-null, since it is dereferenced directly.
     */
    public static WanFlag as(WanGetter getter)
    {
        return new WanFlag(getter.getWanFlag());
    }

    /**
     * Returns null when the device does not implement WanGetter, so callers must check before
     * using the result.
     */
    public static WanFlag as(DeviceInf device)
    {
        WanFlag mode = null;
        if (device instanceof WanGetter)
        {
            WanGetter setter = (WanGetter) device;
            mode = new WanFlag(setter.getWanFlag());
        }
        return mode;
    }
}
