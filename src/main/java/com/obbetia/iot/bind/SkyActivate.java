/*
 * Activates a device with the cloud for the MQTT protocol. activate derives a per-device secret
 * from the lowercased UID, posts a JSON body to the activation topic through SignedHttpClient, and
 * returns at once. The outcome arrives later through ActivateCallback, which parses the reply with
 * Gson and reports success or failure to the ActivateListener.
 */
package com.obbetia.iot.bind;

import android.content.Context;

import com.google.gson.Gson;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.net.ResultCallback;
import com.obbetia.iot.net.SignedHttpClient;
import com.obbetia.utils.EncryptUtil;
import com.obbetia.utils.Logger;

import java.security.NoSuchAlgorithmException;

/**
 * Activates a device with the cloud over HTTP (smartdevice/activation), for the MQTT protocol:
 * the cloud learns the device's type, model, name and secret and gives it its MQTT account.
 * SkyDiscover and DeviceDirector create it by name through Utils.newInstance.
 */
public class SkyActivate implements Activator {
    private static final String PROTOCOL = "mqtt";
    private static final String ACTIVATION_TOPIC = "smartdevice/activation";

    private SignedHttpClient client;

    /**
     * Builds its own signed client against the smart-device base URL; the other constructor takes
     * a ready client.
     */
    public SkyActivate(Context context) {
        this.client = new SignedHttpClient(context, SkySdkConstants.getSmartDeviceBaseUrl());
    }

    public SkyActivate(SignedHttpClient client) {
        this.client = client;
    }

    public static SkyActivate newInstance(Context context) {
        return new SkyActivate(context);
    }

    /**
     * Returns false only when the MD5 digest is unavailable; otherwise returns whatever postText
     * reports, and the listener hears the result later.
     */
    @Override
    public boolean activate(DeviceInf device, ActivateListener listener) {
        Logger.i("SkyBind activeDevice");
        String secret = device.getDeviceUID().toLowerCase() + "_SALT_PLACEHOLDER";
        try {
            // Keeps characters 8 through 23 of the MD5 result, so the secret sent is a fixed slice
            // of the digest of the salted, lowercased UID.
            secret = EncryptUtil.MD5(secret).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }

        // Built by string concatenation, so UID, type and model go in unescaped; only the nickname
        // goes through Gson, which quotes and escapes it, and a null name becomes the text "null".
        String postJson = "{" +
                "\"req\":\"" + PROTOCOL + "\"," +
                "\"deviceid\":\"" + device.getDeviceUID() + "\"," +
                "\"secret\":\"" + secret + "\"," +
                "\"brand\":\"skyworth\"," +
                "\"type\":\"" + device.getDeviceType() + "\"," +
                "\"subtype\":\"-1\"," +
                "\"model\":\"" + device.getDeviceModel() + "\"," +
                "\"chip_os\":\"4004b\"," +
                "\"wifi\":\"delan\"," +
                "\"nick\":" + new Gson().toJson(String.valueOf(device.getDeviceName())) + "," +
                "\"protocol\":\"5\"," +
                "\"prot_ver\":\"1\"," +
                "\"firm_ver\":\"10\"" +
                "}";

        return client.postText(ACTIVATION_TOPIC, postJson, new ActivateCallback(device, listener));
    }

    private class ActivateCallback implements ResultCallback<ActivateResponse> {
        DeviceInf device;
        private ActivateListener listener;

        public ActivateCallback(DeviceInf device, ActivateListener listener) {
            this.device = device;
            this.listener = listener;
        }

        @Override
        public void onSuccess(ActivateResponse response) {
            Logger.i("activeDevice parseResponse");
            // Success requires a parsed response with code 0; a null response, as returned when
            // parsing fails, counts as a failure.
            if (response != null && response.getCode() == 0) {
                Logger.i("activeDevice ok  " + response.getData());

                if (listener != null) {
                    listener.onActivated(device);
                }

            } else {
                Logger.e("activeDevice fail, " + (response == null ? "ActivateResponse == null" : response.getCode() + " " + response.getMsg()));
                if (listener != null) {
                    listener.onActivateFailed(device);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // A transport error is reported to the listener the same way as a rejected activation.
            Logger.e("activeDevice parseResponse");
            if (listener != null) {
                listener.onActivateFailed(device);
            }
        }

        @Override
        public ActivateResponse parse(String responseText) {
            return parseResponse(responseText);
        }

        public ActivateResponse parseResponse(String responseText) {

            Logger.i("activeDevice parseResponse: " + responseText);

            ActivateResponse response = null;
            try {
                // Any exception from Gson is swallowed, leaving null for onSuccess to treat as a
                // failure.
                response = new Gson().fromJson(responseText, ActivateResponse.class);
            } catch (Exception e) {
                Logger.i(responseText);
                e.printStackTrace();
                Logger.e("activeDevice parseResponse error");
            }

            return response;
        }
    }
}
