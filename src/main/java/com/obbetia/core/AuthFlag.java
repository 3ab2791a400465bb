/*
 * Wraps a nullable Integer of bit flags describing a device's binding, ownership, sharing, unknown
 * and update state. Each query masks one bit: 1 bind, 2 mine, 4 shared, 8 unknown, 16 update. A
 * null value is its own state: isNull and isNoAuth return true and every bit test returns false.
 * Instances come only from the as() factories.
 */
package com.obbetia.core;

public class AuthFlag
{
    public static final int UNBIND  = 0;
    public static final int IS_BIND = 1;

    public static final int IS_MINE    = 2;
    public static final int IS_SHARED  = 4;
    public static final int IS_UNKNOWN = 8;

    public static final int IS_UPDATE = 16;

    private Integer mAuthFlag;

    private AuthFlag(Integer flag)
    {
        mAuthFlag = flag;
    }

    public boolean isNull()
    {
        return mAuthFlag == null;
    }

    public boolean isNoAuth()
    {
        if (mAuthFlag == null)
        {
            return true;
        }
        return false;
    }

    public boolean isBind()
    {
        if (mAuthFlag == null)
        {
            return false;
        }
        // Example: a flag of 3 gives isBind true and isMine true, while isShared is false.
        return ((mAuthFlag & IS_BIND) == IS_BIND);
    }

    public boolean isMine()
    {
        if (mAuthFlag == null)
        {
            return false;
        }
        return ((mAuthFlag & IS_MINE) == IS_MINE);
    }

    public boolean isShared()
    {
        if (mAuthFlag == null)
        {
            return false;
        }
        return ((mAuthFlag & IS_SHARED) == IS_SHARED);
    }

    /**
     * MQTT counts as enabled when no flag is present or the bind bit is set. So null gives true, 1
     * or 3 give true, and 0 (UNBIND) or 2 give false.
     */
    public boolean isMqttEnable()
    {
        return isNull() || isBind();
    }

    public boolean isUpdated()
    {
        if (mAuthFlag == null)
        {
            return false;
        }
        return ((mAuthFlag & IS_UPDATE) == IS_UPDATE);
    }

    public boolean isUnknown()
    {
        if (mAuthFlag == null)
        {
            return false;
        }
        return ((mAuthFlag & IS_UNKNOWN) == IS_UNKNOWN);
    }

    public Integer getAuthFlag()
    {
        return mAuthFlag;
    }

    public static AuthFlag as(Integer flag)
    {
        return new AuthFlag(flag);
    }

    /**
     * A null getter yields a null AuthFlag, not a wrapper around null, so callers must null-check
     * the result before calling its queries.
     */
    public static AuthFlag as(AuthGetter getter)
    {
        if (getter == null)
        {
            return null;
        }
        return new AuthFlag(getter.getAuthFlag());
    }

    /**
     * instanceof is false for null, so both a null device and a device without auth data return
     * null.
     */
    public static AuthFlag as(DeviceInf device)
    {
        if (!(device instanceof AuthGetter))
        {
            return null;
        }
        return new AuthFlag(((AuthGetter) device).getAuthFlag());
    }

    @Override
    public String toString()
    {
        return "auth:" + mAuthFlag;
    }
}
