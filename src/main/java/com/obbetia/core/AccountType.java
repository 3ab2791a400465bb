/*
 * Lists the two known account kinds, each with a short name and an id string. The two lookups scan
 * values() for a match on name or on id, and return null for null, empty or unmatched input.
 * toString() yields the short name, the same value Account stores.
 */
package com.obbetia.core;

public enum AccountType
{
    MAIN("tv", "com.obbetia.smarthome"), ORVIBO("orb", "com.orvibo");

    String mName = null;
    String mID = null;

    AccountType(String name, String id)
    {
        mName = name;
        mID = id;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    public String getID()
    {
        return mID;
    }

    /**
     * This is an overload, not an override of equals(Object); nameToAccountType relies on it. The
     * match is exact and case-sensitive.
     */
    public boolean equals(String name)
    {
        return mName.equals(name);
    }

    public static AccountType nameToAccountType(String name)
    {
        if (name == null || name.equals(""))
        {
            return null;
        }
        for (AccountType type : AccountType.values())
        {
            if (type.equals(name))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches on the id, not the short name: "com.orvibo" gives ORVIBO, while "orb" gives null.
     */
    public static AccountType idToAccountType(String id)
    {
        if (id == null || id.equals(""))
        {
            return null;
        }
        for (AccountType type : AccountType.values())
        {
            if (type.getID().equals(id))
            {
                return type;
            }
        }
        return null;
    }


}
