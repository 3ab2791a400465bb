/*
 * Holds process-wide SDK settings in static fields: the app key and secret, a debug switch that
 * chooses the passport URL, and the host path and HTTPS flag from which the smart service URLs are
 * built. The passport URL is chosen on every call. SMART_BASE_URL and SMART_DEVICE_BASE_ULR, by
 * contrast, are cached strings that only setEnableHttps and setBaseUrl rebuild.
 */
package com.obbetia.core;

public class SkySdkConstants {

    private static boolean isDebugURL = false;
    private static boolean enableHttps;

    private static String appKey;
    private static String secret;

    private static String sBaseUrl = "hci.app.devicecloud.example/shv2/";

    public static final String PASSPORT_BASE_DEBUG_URL = "https://passportsb.app.devicecloud.example/v1/";
    public static final String PASSPORT_BASE_URL = "https://passport.app.devicecloud.example/v1/";
    public static final String DEFAULT_BASE_URL = "hci.app.devicecloud.example/shv2/";

    public static String SMART_BASE_URL = composeSmartBaseURL();
    public static String SMART_DEVICE_BASE_ULR = SkySdkConstants.SMART_BASE_URL + "account/v1/";

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        SkySdkConstants.appKey = appKey;
    }

    public static String getSecret() {
        return secret;
    }

    public static void setSecret(String secret) {
        SkySdkConstants.secret = secret;
    }

    public static boolean isDebugURL() {
        return isDebugURL;
    }

    public static void setIsDebugURL(boolean isDebugURLNew) {
        isDebugURL = isDebugURLNew;
    }

    public static String getPassportBaseUrl() {
        return isDebugURL ? PASSPORT_BASE_DEBUG_URL : PASSPORT_BASE_URL;
    }

    public static String getSmartDeviceBaseUrl() {
        return SMART_DEVICE_BASE_ULR;
    }

    public static String getSmartBaseUlr() {
        return SMART_BASE_URL;
    }

    private static String composeSmartBaseURL(){
        StringBuilder url=new StringBuilder();
        url.append("http").append(enableHttps?"s":"").append("://").append(sBaseUrl);

        return url.toString();
    }

    /**
     * 设置是否需要https 连接
     * @param flag true 使用https 链接
     * @return 有更改需要设置时，返回true
     */
    public static boolean setEnableHttps(boolean flag){
        // Returns true and rebuilds both cached URLs only when the flag actually changes; setting
        // the current value leaves them as they are.
        if (flag != enableHttps) {
            enableHttps = flag;
            SkySdkConstants.SMART_BASE_URL = composeSmartBaseURL();
            SkySdkConstants.SMART_DEVICE_BASE_ULR = SkySdkConstants.SMART_BASE_URL+"account/v1/";
            return true;
        }
        return false;
    }

    public static void setBaseUrl(String baseUrl){
        sBaseUrl = baseUrl;
        SkySdkConstants.SMART_BASE_URL = composeSmartBaseURL();
        SkySdkConstants.SMART_DEVICE_BASE_ULR = SkySdkConstants.SMART_BASE_URL+"account/v1/";
    }

    public static boolean isEnableHttps(){
        return enableHttps;
    }

    public static boolean isInvalidToken(int errCode) {
        // Exactly three server error codes count as an invalid token.
        return errCode == 20008 || errCode == 20009 || errCode == 403001;
    }
}
