/*
 * Holds a user's login identity: user name, nickname, phone number, account type name, password,
 * token and UID. Gson reads and writes each field under the key given in its annotation. Most
 * setters return the same instance so calls can be chained. The one exception is the String
 * overload of setAccoutType, which returns whether the name matched an AccountType. The nested
 * Builder gathers all seven values, and build() pushes them through the same setters. clone()
 * copies through the Builder, so the copy is a new Account holding the same String references.
 */
package com.obbetia.core;

import com.google.gson.annotations.SerializedName;
import com.obbetia.utils.Logger;

public class Account
{

    @SerializedName("mUserName") private String mUserName;

    @SerializedName("mNickName") @Deprecated private String mNickName;

    @SerializedName("mPhoneNumber") private String mPhoneNumber;

    /**
     * The JSON key keeps this spelling; renaming the field does not change what Gson reads or
     * writes, but changing the annotation does.
     */
    @SerializedName("mAccoutType") private String mAccoutType;

    @SerializedName("mPassword") private String mPassword;

    @SerializedName("mToken") private String mToken;

    @SerializedName("mUID") private String mUID;

    public Account()
    { }

    /**
     * Used only by Builder.build(). Because builder.mAccoutType is a String, the String overload
     * of setAccoutType runs here. An unrecognised type name is logged and rejected, which leaves
     * the field null on the new Account.
     */
    private Account(Builder builder)
    {
        setUserName(builder.mUserName);
        setNickName(builder.mNickName);
        setPhoneNumber(builder.mPhoneNumber);
        setAccoutType(builder.mAccoutType);
        setPassword(builder.mPassword);
        setToken(builder.mToken);
        setUID(builder.mUID);
    }

    public String getToken()
    {
        return mToken;
    }

    public Account setToken(String token)
    {
        mToken = token;
        return this;
    }

    public String getUID()
    {
        return mUID;
    }

    public Account setUID(String UID)
    {
        mUID = UID;
        return this;
    }

    public String getUserName()
    {
        return mUserName;
    }

    @Deprecated
    public String getNickName()
    {
        return mNickName;
    }

    public String getPhoneNumber()
    {
        return mPhoneNumber;
    }

    public Account setUserName(String userName)
    {
        mUserName = userName;
        return this;
    }

    @Deprecated public Account setNickName(String nickName)
    {
        mNickName = nickName;
        return this;
    }

    public Account setPhoneNumber(String phoneNumber)
    {
        mPhoneNumber = phoneNumber;
        return this;
    }

    public String getAccoutType()
    {
        return mAccoutType;
    }

    /**
     * A null type leaves the current value unchanged. Otherwise the short name is stored, not the
     * enum: MAIN is stored as "tv".
     */
    public Account setAccoutType(AccountType type)
    {
        if (type == null)
        {
            return this;
        }
        mAccoutType = type.getName();
        return this;
    }

    /**
     * Accepts only a short name that AccountType.nameToAccountType recognises. For example "orb"
     * is stored, while "com.orvibo" (an id, not a name) and null are rejected. Returns a boolean
     * rather than this, so it cannot be chained.
     */
    public boolean setAccoutType(String type)
    {
        if (AccountType.nameToAccountType(type) != null)
        {
            mAccoutType = type;
            return true;
        }
        else
        {
            Logger.e("accountex setType fail");
            return false;
        }
    }

    public String getPassword()
    {
        return mPassword;
    }

    public Account setPassword(String password)
    {
        mPassword = password;
        return this;
    }

    @Override
    public String toString()
    {
        // The password is printed only as its length, or null, so the string can go to logs
        // without the secret itself.
        return getClass().getSimpleName() + ": " + "mUserName='" + mUserName + '\'' + ", mNickName='" + mNickName + '\'' +
               ", mPhoneNumber='" + mPhoneNumber + '\'' + ", mAccoutType='" + mAccoutType + '\'' + ", mPassword='" +
               (mPassword == null ? null : mPassword.length()) + '\'' + ", mToken='" + mToken + '\'' + ", mUID='" + mUID +
               '\'' + "";
    }

    /**
     * Builds a fresh instance through the Builder instead of calling super.clone(), so no
     * CloneNotSupportedException can arise. The account type still passes the name check in
     * setAccoutType.
     */
    @Override
    public Object clone()
    {
        return new Account.Builder(this).build();
    }

    /**
     * Its setters store values with no checks. Validation happens only when build() routes them
     * through the Account setters.
     */
    public static final class Builder
    {
        private String mUserName;
        private String mNickName;
        private String mPhoneNumber;
        private String mAccoutType;
        private String mPassword;
        private String mToken;
        private String mUID;

        public Builder()
        { }

        /**
         * Reads the private fields directly, including the deprecated nickname, so a round trip
         * through build() keeps every value.
         */
        public Builder(Account account)
        {
            mUserName = account.mUserName;
            mNickName = account.mNickName;
            mPhoneNumber = account.mPhoneNumber;
            mAccoutType = account.mAccoutType;
            mPassword = account.mPassword;
            mToken = account.mToken;
            mUID = account.mUID;
        }

        public Builder mUserName(String val)
        {
            mUserName = val;
            return this;
        }

        public Builder mNickName(String val)
        {
            mNickName = val;
            return this;
        }

        public Builder mPhoneNumber(String val)
        {
            mPhoneNumber = val;
            return this;
        }

        public Builder mAccoutType(String val)
        {
            mAccoutType = val;
            return this;
        }

        public Builder mPassword(String val)
        {
            mPassword = val;
            return this;
        }

        public Builder mToken(String val)
        {
            mToken = val;
            return this;
        }

        public Builder mUID(String val)
        {
            mUID = val;
            return this;
        }

        public Account build()
        {
            return new Account(this);
        }
    }


}
