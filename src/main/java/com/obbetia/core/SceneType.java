/*
 * Scene kinds for Gson: values are written in lowercase and read in either lowercase or
 * capitalised form.
 */
package com.obbetia.core;

import com.google.gson.annotations.SerializedName;

public enum SceneType {
    @SerializedName(value = "manual", alternate = "Manual")
    Manual,
    @SerializedName(value = "linkage", alternate = "Linkage")
    Linkage,
    @SerializedName(value = "timer", alternate = "Timer")
    Timer,
}
