/*
 * Static entry point that hands out one shared instance of each SDK manager, created on first
 * request and kept in a static field. Device, transmit, discover, config and MQTT managers come
 * from their own getInstance factories. Scene, login, message, add, director and user-profile
 * managers are built by Utils.getInstance from a class-name string and cast to their interface.
 * Passive scan auth and account operations are not kept: each call builds a new object bound to
 * the listener it is given.
 */
package com.obbetia;

import android.content.Context;

import com.obbetia.config.ConfigManager;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.device.DeviceManagerImpl;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.discover.DiscoverManager;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.iot.account.AccountOperateInterface;
import com.obbetia.iot.account.AccountOperateListener;
import com.obbetia.iot.account.SkyAccountOperate;
import com.obbetia.iot.account.UserProfileOperateInterface;
import com.obbetia.iot.add.AddManagerInterface;
import com.obbetia.iot.auth.PassiveScanAuthInterface;
import com.obbetia.iot.auth.PassiveScanAuthListener;
import com.obbetia.iot.auth.SkyPassiveScanAuth;
import com.obbetia.iot.director.DeviceDirectorInterface;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.message.MessageManagerInterface;
import com.obbetia.mqtt.MqttManager;
import com.obbetia.scene.SceneManagerInterface;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.mqtt.MqttClientInterface;
import com.obbetia.utils.Utils;

/**
 * SDK 对外提供API
 */
public class API {

    /**
     * Each field starts null and is filled by its getter on the first call; nothing in this class
     * sets one back to null, so later calls return the same object.
     */
    private static DeviceManagerInterface deviceManager = null;
    private static TransmitManagerInterface transmitManager = null;
    private static DiscoverManagerInterface discoverManager = null;
    private static ConfigManagerInterface configManager = null;
    private static SceneManagerInterface sSceneManager = null;
    private static LoginManagerInterface sLoginManager = null;
    private static MessageManagerInterface sMessageManager = null;
    private static AddManagerInterface sAddManager = null;
    private static DeviceDirectorInterface sDirector = null;
    private static MqttClientInterface sMqttClient = null;
    private static UserProfileOperateInterface sUserProfile = null;

    /**
     * Synchronized on the API class so two threads calling at once cannot both see null and create
     * two instances; only the context passed on the creating call reaches the factory, and
     * contexts passed on later calls are ignored.
     */
    public static synchronized DeviceManagerInterface getDeviceManager(Context context) {
        if (deviceManager == null) {
            deviceManager = DeviceManagerImpl.getInstance(context);
        }
        return deviceManager;
    }

    public static synchronized TransmitManagerInterface getTransmitManager(Context context) {
        if (transmitManager == null) {
            transmitManager = TransmitManager.getInstance(context);
        }
        return transmitManager;
    }

    public static synchronized DiscoverManagerInterface getDiscoverManager(Context context) {
        if (discoverManager == null) {
            discoverManager = DiscoverManager.getInstance(context);
        }
        return discoverManager;
    }

    public static synchronized ConfigManagerInterface getConfigManager(Context context) {
        if (configManager == null) {
            configManager = (ConfigManager.getInstance(context));
        }
        return configManager;
    }

    /**
     * 这里我们用了反射
     */
    @SuppressWarnings("unchecked")
    public static synchronized SceneManagerInterface getSceneManager(Context context) {
        // If Utils.getInstance yields null, the field stays null and the next call tries again; an
        // object that does not implement the interface fails here with ClassCastException.
        if (sSceneManager == null) {
            sSceneManager = (SceneManagerInterface) Utils.getInstance(
                    context, "com.obbetia.scene.SceneManager");
        }
        return sSceneManager;
    }

    @SuppressWarnings("unchecked")
    public static synchronized LoginManagerInterface getLoginManager(Context context) {
        if (sLoginManager == null) {
            // The target class is named only by this string, so renaming or moving it breaks this
            // at run time, not at compile time.
            sLoginManager = (LoginManagerInterface) Utils.getInstance(
                    context, "com.obbetia.iot.login.LoginManager");
        }
        return sLoginManager;
    }

    /**
     * 这里我们用了反射
     */
    @SuppressWarnings("unchecked")
    public static synchronized MessageManagerInterface getMessageManager(Context context) {
        if (sMessageManager == null) {
            sMessageManager = (MessageManagerInterface) Utils.getInstance(
                    context, "com.obbetia.message.MessageManager");
        }
        return sMessageManager;
    }

    /**
     * 这里我们用了反射
     */
    @SuppressWarnings("unchecked")
    public static synchronized AddManagerInterface getAddManager(Context context) {
        if (sAddManager == null) {
            sAddManager = (AddManagerInterface) Utils.getInstance(
                    context, "com.obbetia.iot.add.AddManager");
        }
        return sAddManager;
    }

    @SuppressWarnings("unchecked")
    public static synchronized DeviceDirectorInterface getDeviceDirector(Context context) {
        if (sDirector == null) {
            sDirector = (DeviceDirectorInterface) Utils.getInstance(context,
                    "com.obbetia.iot.director.DeviceDirector");
        }
        return sDirector;
    }

    /**
     * Keeps MqttManager's default instance under the client interface, so callers of this getter
     * share one object with any other user of getDefaultInstance.
     */
    public static synchronized MqttClientInterface getMqttClient(Context context) {
        if (sMqttClient == null) {
            sMqttClient = MqttManager.getDefaultInstance(context);
        }
        return sMqttClient;
    }

    /**
     * Not kept: every call builds a new SkyPassiveScanAuth tied to the given listener, so each
     * caller's listener gets its own object.
     */
    public static PassiveScanAuthInterface
    getPassiveScanAuth(Context context, PassiveScanAuthListener listener) {
        return new SkyPassiveScanAuth(context, listener);
    }

    @SuppressWarnings("unchecked")
    public static UserProfileOperateInterface getUserProfileOperate(Context context) {
        // Same lazy, class-name-based creation as the scene and login managers; the first instance
        // created is reused on later calls.
        if (sUserProfile == null) {
            sUserProfile = (UserProfileOperateInterface) Utils.getInstance(context,
                    "com.obbetia.iot.account.SkyUserProfileOperate");
        }
        return sUserProfile;
    }

    /**
     * Like getPassiveScanAuth, returns a fresh object per call, so each listener stays bound to
     * its own operation.
     */
    public static AccountOperateInterface
    getAccountOperate(Context context, AccountOperateListener accountOperateListener) {
        return new SkyAccountOperate(context, accountOperateListener);
    }
}
