/*
 * Models an API response whose data is an ActivateInfo. Gson fills its username, password and
 * secret from the JSON keys un, pw and key.
 */
package com.obbetia.iot.bind;

import com.google.gson.annotations.SerializedName;
import com.obbetia.iot.net.ApiResponse;

public class ActivateResponse extends ApiResponse<ActivateResponse.ActivateInfo> {
    /**
     * As a non-static inner class, each ActivateInfo instance holds a reference to an enclosing
     * ActivateResponse.
     */
    public class ActivateInfo {
        @SerializedName("un")
        String username;

        @SerializedName("pw")
        String password;

        @SerializedName("key")
        String secret;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getSecret() {
            return secret;
        }

        @Override
        public String toString() {
            return "ActivateInfo{" +
                    "un='" + username + '\'' +
                    ", pw='" + password + '\'' +
                    ", key='" + secret + '\'' +
                    '}';
        }
    }
}
