/*
 * Holds one keyed setting whose value sits in one of three typed slots, mapped by Gson to the
 * short JSON names a, b, c and d. Each setter reports whether the stored value changed, which
 * SetupManager uses to decide whether to rewrite its file.
 */
package com.obbetia.iot.setup;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Utils;

public class SetupItem
{
    // JSON 字段名与 setup.json 中保持一致
    @SerializedName("a")
    private String key;
    @SerializedName("b")
    private Integer intValue;
    @SerializedName("c")
    private String strValue;
    @SerializedName("d")
    private Boolean boolValue;

    /**
     * Each constructor fills only its own slot and leaves the other two null; Gson leaves null
     * fields out of its JSON output by default.
     */
    public SetupItem(String key, Integer value)
    {
        this.key = key;
        intValue = value;
    }

    public SetupItem(String key, String value)
    {
        this.key = key;
        strValue = value;
    }

    public SetupItem(String key, boolean value)
    {
        this.key = key;
        boolValue = value;
    }

    public String getKey()
    {
        return key;
    }


    public Integer getIntValue()
    {
        return intValue;
    }


    public String getStrValue()
    {
        return strValue;
    }


    public Boolean getBoolValue()
    {
        return boolValue;
    }

    /**
     * Returns true only when Utils.equals says the values differ. For example, setting 5 over a
     * stored 5 returns false and leaves the field as it is.
     */
    public boolean setIntValue(Integer value)
    {
        if(!Utils.equals(intValue, value))
        {
            intValue = value;
            return true;
        }
        else
            return false;
    }

    public boolean setStrValue(String value)
    {
        if(!Utils.equals(strValue, value))
        {
            strValue = value;
            return true;
        }
        else
            return false;
    }

    public boolean setBoolValue(Boolean value)
    {
        if(!Utils.equals(boolValue, value))
        {
            boolValue = value;
            return true;
        }
        else
            return false;
    }
}
