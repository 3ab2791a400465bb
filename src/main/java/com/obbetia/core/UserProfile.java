/*
 * Holds a user's avatar, nickname, mobile, birthday and gender as a Gson-serialized value object.
 * Setters return this so calls can be chained. equals and hashCode both use all five fields, and
 * trim turns empty strings into null so that blank and absent values compare the same.
 */
package com.obbetia.core;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Utils;

public class UserProfile
{
    @SerializedName("mAvatar")
    private String mAvatar;

    @SerializedName("mNickName")
    private String mNickName;

    @SerializedName("mMobile")
    private String mMobile;

    @SerializedName("mBirthday")
    private String mBirthday;

    @SerializedName("mGender")
    private Integer mGender;

    /**
     * Leaves every field null; Gson uses a no-arg constructor when one is present.
     */
    public UserProfile()
    {

    }

    /**
     * Does not take an avatar, so it stays null until setAvatar is called.
     */
    public UserProfile(String nickName, String mobile, String birthday, Integer gender)
    {
        mNickName = nickName;
        mMobile = mobile;
        mBirthday = birthday;
        mGender = gender;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public UserProfile setAvatar(String avatar)
    {
        mAvatar = avatar;
        return this;
    }

    public String getNickName()
    {
        return mNickName;
    }

    public UserProfile setNickName(String nickName)
    {
        mNickName = nickName;
        return this;
    }

    public String getMobile()
    {
        return mMobile;
    }

    public UserProfile setMobile(String mobile)
    {
        mMobile = mobile;
        return this;
    }

    public String getBirthday()
    {
        return mBirthday;
    }

    public UserProfile setBirthday(String birthday)
    {
        mBirthday = birthday;
        return this;
    }

    public Integer getGender()
    {
        return mGender;
    }

    /**
     * Takes a primitive int, so gender cannot be cleared back to null through this setter.
     */
    public UserProfile setGender(int gender)
    {
        mGender = gender;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a UserProfile.
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;
        if (!Utils.equals(mAvatar, that.mAvatar))
        {
            return false;
        }
        if (!Utils.equals(mNickName, that.mNickName))
        {
            return false;
        }

        if (!Utils.equals(mMobile, that.mMobile))
        {
            return false;
        }

        if (!Utils.equals(mBirthday, that.mBirthday))
        {
            return false;
        }

        if (!Utils.equals(mGender, that.mGender))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals checks, keeping the two consistent; null fields
        // contribute 0.
        return java.util.Arrays.hashCode(new Object[]{mAvatar, mNickName, mMobile, mBirthday, mGender});
    }

    @Override
    public String toString()
    {
        return "UserProfile{" +
                "mAvatar='" + mAvatar + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mBirthday='" + mBirthday + '\'' +
                ", mGender=" + mGender +
                '}';
    }

    /**
     * Only exactly empty strings become null; whitespace-only text and gender are left unchanged.
     * Two profiles differing only by "" versus null become equal once both are trimmed.
     */
    public void trim()
    {
        if ("".equals(mAvatar))
        {
            mAvatar = null;
        }
        if ("".equals(mNickName))
        {
            mNickName = null;
        }
        if ("".equals(mMobile))
        {
            mMobile = null;
        }
        if ("".equals(mBirthday))
        {
            mBirthday = null;
        }
    }
}
