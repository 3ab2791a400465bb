/*
 * Pairs a Wi-Fi SSID with its password for Gson serialization. equals and hashCode consider only
 * the SSID, so sets and maps keep one entry per network regardless of password. compare
 * additionally requires the passwords to match.
 */
package com.obbetia.core;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Utils;

public class WiFiPassword
{
    @SerializedName("ssid")
    private String ssid;

    @SerializedName("password")
    private String password;

    public WiFiPassword(String ssid, String password)
    {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getPassword()
    {
        return password;
    }


    public WiFiPassword setPassword(String password)
    {
        this.password = password;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        // Object.equals is an identity check, so this only short-circuits when o is this same
        // object.
        if (super.equals(o))
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if(WiFiPassword.class.isAssignableFrom(o.getClass()))
        {
            return Utils.equals(((WiFiPassword)o).ssid, this.ssid);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses only the SSID to stay consistent with equals; a null SSID hashes to 0.
        int result = ssid != null ? ssid.hashCode() : 0;
        return result;
    }

    /**
     * Returns false for null; otherwise it requires both SSID equality (via equals) and a matching
     * password, with two null passwords counting as equal.
     */
    public boolean compare(WiFiPassword other)
    {
        if(other == null)
        {
            return false;
        }
        return equals(other) && Utils.equals(other.password, this.password);
    }
}
