package com.obbetia.iot.login;

import com.google.gson.annotations.SerializedName;
import com.obbetia.iot.net.ApiResponse;

/**
 * Reply of the passport's login calls: the user's id and token beside the code.
 */
public class LoginResponse2 extends ApiResponse<Object> {
    @SerializedName("uid")
    private String uid;
    @SerializedName("token")
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
