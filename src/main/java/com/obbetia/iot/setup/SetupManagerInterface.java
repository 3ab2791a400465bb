/*
 * Declares the typed get and set contract for settings looked up by key; @Keep tells code
 * shrinkers to keep the interface and each of its methods.
 */
package com.obbetia.iot.setup;

import android.support.annotation.Keep;

@Keep
public interface SetupManagerInterface {
    @Keep
    String getStrValue(String key);

    @Keep
    Integer getIntValue(String key);

    @Keep
    Boolean getBoolValue(String key);

    @Keep
    void setStrValue(String key, String value);

    @Keep
    void setIntValue(String key, int value);

    @Keep
    void setBoolValue(String key, boolean value);
}
