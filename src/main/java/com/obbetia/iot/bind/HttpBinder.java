/*
 * Binds and unbinds a device to the current account by posting the device id and the account uid
 * as JSON to fixed paths through an AccountHttpClient. Both operations first resolve the uid,
 * creating and attaching a client on first use unless one was injected. When no uid is known, they
 * request an account refresh and report failure code 16 to the callback at once. Otherwise the
 * server reply goes through a BindListener, which forwards success with code 0 or the failure
 * code, along with a flag saying whether the call was a bind.
 */
package com.obbetia.iot.bind;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseClassBasicListener;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.utils.Logger;

/**
 * Binder using HTTP
 */

public class HttpBinder implements Binder2 {
    private static final String BIND_PATH = "user/bind/device";
    private static final String UNBIND_PATH = "user/unbind/device";
    private static final String ACTIVATION_PATH = "smartdevice/activation";

    /**
     * Created by resolveUid on first use unless setClient was called earlier; the same client is
     * then used by both bind and unbind.
     */
    private AccountHttpClient client;
    private Context context;

    public HttpBinder(Context context) {
        this.context = context;
    }

    public void setClient(AccountHttpClient client) {
        this.client = client;
    }

    /**
     * Returns the account uid. When the uid is missing, it calls refreshAccount and returns null
     * right away without checking again.
     */
    private String resolveUid() {
        if (client == null) {
            // The client points at the base URL from SkySdkConstants and is attached before its
            // first use.
            client = new AccountHttpClient(context, SkySdkConstants.getSmartDeviceBaseUrl());
            client.attach();
        }

        if (client.getUid() == null) {
            client.refreshAccount();
            return null;
        }

        return client.getUid();
    }

    @Override
    public boolean bind(DeviceInf device, BindCallback callback) {
        String uid = resolveUid();

        if (uid == null) {
            // Fails synchronously before any request is made, reporting isBind true, isSuccess
            // false and code 16.
            callback.onBindResult(device, true, false, 16);
            return false;
        }

        Logger.i("SkyBind bind deviceid:" + device.getDeviceUID() + " uid:" + uid);
        // The body has the form {"deviceid":"<device uid>","uid":"<account uid>"}, built by string
        // concatenation.
        String postJson = "{" +
                "\"deviceid\":\"" + device.getDeviceUID() + "\"," +
                "\"uid\":\"" + uid + "\"" +
                "}";

        // Returns whatever postRaw returns; the server's answer reaches the callback through
        // BindListener tagged as a bind.
        return client.postRaw(BIND_PATH, postJson, new BindListener(true, device, callback));
    }

    @Override
    public boolean unbind(DeviceInf device, BindCallback callback) {
        String uid = resolveUid();
        if (uid == null) {
            // Same early failure as bind, but reported with isBind false.
            callback.onBindResult(device, false, false, 16);
            return false;
        }

        Logger.i("SkyBind unbind deviceid:" + device.getDeviceUID() + " uid:" + uid);

        String postJson = "{" +
                "\"deviceid\":\"" + device.getDeviceUID() + "\"," +
                "\"uid\":\"" + uid + "\"" +
                "}";

        // Posts the same body shape to the unbind path, and the listener tags the outcome as an
        // unbind.
        return client.postRaw(UNBIND_PATH, postJson, new BindListener(false, device, callback));
    }

    /**
     * Holds one request's bind flag, device and callback, so the asynchronous reply can be
     * reported with that context.
     */
    private static class BindListener extends ResponseClassBasicListener {
        private boolean bind;
        private DeviceInf device;
        private BindCallback callback;

        public BindListener(boolean bind, DeviceInf device, BindCallback callback) {
            this.bind = bind;
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object data, ApiResponse response) {
            // The response data is ignored, and success is always reported with code 0.
            callback.onBindResult(device, bind, true, 0);
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            // Passes the client's error code through unchanged, together with the request's bind
            // flag.
            callback.onBindResult(device, bind, false, errCode);
        }
    }
}
