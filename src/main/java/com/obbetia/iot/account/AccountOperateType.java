/*
 * Names the account operations and pairs each with the bid number sent in request bodies; from
 * maps a constant's name back to its constant.
 */
package com.obbetia.iot.account;

import android.support.annotation.Keep;

@Keep
public enum AccountOperateType {

    @Keep Login(-1),
    @Keep ValidateCaptcha(-1),
    @Keep RequireCaptcha(-1),
    @Keep Register(1),
    @Keep RegisterLogin(2),
    @Keep ResetPassword(3),
    @Keep ModifyPassword(4);


    private int mBid;

    AccountOperateType(int id) {
        mBid = id;
    }

    @Keep
    public int getBid(){
        return mBid;
    }

    /**
     * Overloads rather than overrides Object.equals, and matches the exact constant name:
     * Register.equals("Register") is true, Register.equals("register") is false.
     */
    @Keep
    public boolean equals(String value){
        return this.toString().equals(value);
    }

    @Keep
    public static AccountOperateType from(String value){
        for(AccountOperateType type : AccountOperateType.values()){
            if(type.equals(value)){
                return type;
            }
        }
        // Reached when no constant's name matches, including for a null value.
        return null;
    }
}
