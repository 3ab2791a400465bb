/*
 * Carries the hash and url fields of the avatar upload reply, which Gson fills from those JSON
 * keys; uploadUserAvatar reads only the url.
 */
package com.obbetia.iot.account;

import com.google.gson.annotations.SerializedName;
import com.obbetia.iot.net.ApiResponse;

class AvatarUploadResponse extends ApiResponse<Object> {
    @SerializedName("hash")
    private String hash;

    @SerializedName("url")
    private String url;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
