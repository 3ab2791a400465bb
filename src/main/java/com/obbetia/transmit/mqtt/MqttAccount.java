/*
 * Broker credentials as a Gson model whose two fields map to the JSON keys "un" and "pw"; they are
 * set only through the constructor.
 */
package com.obbetia.transmit.mqtt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MqttAccount {
    @Expose
    @SerializedName("un")
    String userName;
    @Expose
    @SerializedName("pw")
    String password;

    public MqttAccount(String un, String pw) {
        this.userName = un;
        this.password = pw;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Prints only the password's length, or null when it is absent, so a logged account shows
        // the user name but not the password.
        return "MqttAccount{" +
                "mUserName='" + userName + '\'' +
                ", mPassword='" + (password == null ? null : password.length()) + '\'' +
                '}';
    }
}
