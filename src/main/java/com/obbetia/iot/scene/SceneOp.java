/*
 * Lists the comparison operators a scene condition can use, each with its symbol and numeric code.
 */
package com.obbetia.iot.scene;

import com.google.gson.annotations.SerializedName;

public enum SceneOp {
    /**
     * Gson writes the symbol and reads either the symbol or the code, so both "==" and "1" become
     * EQU.
     */
    @SerializedName(alternate = "1", value= "==") EQU("==", 1),
    @SerializedName(alternate = "2", value= "!=") NEQ("!=", 2),
    @SerializedName(alternate = "3", value= "<") LSS("<", 3),
    @SerializedName(alternate = "4", value= "<=") LEQ("<=", 4),
    @SerializedName(alternate = "5", value= ">") GTR(">", 5),
    @SerializedName(alternate = "6", value= ">=") GEQ(">=", 6);

    private String value;
    private int code;

    /**
     * Looks up by constant name, so "EQU" parses but "==" throws IllegalArgumentException.
     */
    public static SceneOp parse(String value) {
        return SceneOp.valueOf(SceneOp.class, value);
    }

    public static SceneOp[] all(){
        return SceneOp.class.getEnumConstants().clone();
    }

    SceneOp(String value, int code) {
        this.value = value;
        this.code = code;
    }

    public String getValue(){
        return value;
    }

    public int getCode(){
        return code;
    }
}
