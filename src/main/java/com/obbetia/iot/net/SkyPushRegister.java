package com.obbetia.iot.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.utils.Logger;

/**
 * Registers the push service's registration id of this phone with the cloud for the logged-in
 * account, so that pushes for that account reach it. With enableAuto, it registers again on every
 * login.
 */
public class SkyPushRegister {
    public static final String REGISTER_PATH = "push/register";

    private final String rid;
    private final ResponseClassBasicListener listener;
    private final AccountHttpClient client;

    private SkyPushRegister(Builder builder) {
        this.rid = builder.rid;
        this.listener = builder.listener;
        final boolean auto = builder.auto;
        client = new AccountHttpClient(builder.context) {
            @Override
            protected void onLogin() {
                if (auto) {
                    registerPush();
                }
            }
        };
        client.init();
    }

    /** False while logged out or without a registration id. */
    public boolean registerPush() {
        if (rid == null) {
            Logger.e("registerPush rid == null");
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty("rid", rid);
        return client.postRaw(REGISTER_PATH, body.toString(), listener);
    }

    public static class Builder {
        private final Context context;
        private boolean auto;
        private String rid;
        private ResponseClassBasicListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAuto(boolean auto) {
            this.auto = auto;
            return this;
        }

        public Builder rid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder registerListener(ResponseClassBasicListener listener) {
            this.listener = listener;
            return this;
        }

        public SkyPushRegister build() {
            return new SkyPushRegister(this);
        }
    }
}
