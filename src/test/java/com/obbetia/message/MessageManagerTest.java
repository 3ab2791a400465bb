/*
 * Runs a user's message push end to end with Robolectric, using a real MQTT client in the cloud's
 * place. Once an account is logged in, the test publishes encrypted JSON frames to that user's
 * message topic every 2 s until the message manager lists two. It checks that only the two frames
 * with an mID become messages and that a delete succeeds once per ID. After restart drops both
 * cached managers, it checks that only the undeleted message is read back, with its time.
 */
package com.obbetia.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbetia.API;
import com.obbetia.StandIns;
import com.obbetia.mqtt.MqttManager;
import com.obbetia.utils.SkyEncypt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * The cloud pushes a logged-in user's messages on users/<uid>/message through the broker,
 * encrypted with the SDK's payload key; they are listed and deleted through
 * API.getMessageManager, and kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void pushedMessagesListedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Leaves an account logged in; the topic below is built from its UID.
        StandIns.register(context, "message1");
        String topic = "users/" + API.getLoginManager(context).getAccount(null).getUID() + "/message";
        MessageManagerInterface messages = API.getMessageManager(context);

        // the cloud, on the broker; it pushes again until the SDK's client has subscribed
        String key = ReflectionHelpers.getStaticField(MqttManager.class, "PAYLOAD_KEY");
        // A client ID unique to each run keeps it from clashing on the broker, and memory
        // persistence leaves no files.
        MqttClient cloud = new MqttClient(MqttManager.ACCOUNT_BROKER_URL, "cloud" + System.nanoTime(), new MemoryPersistence());
        cloud.connect();
        String[] pushes = {"{\"mID\":\"m1\",\"mTitle\":\"滤芯\",\"mContent\":\"滤芯需要更换\",\"mLevel\":1}",
                "{\"mID\":\"m2\",\"mContent\":\"洗衣完成\",\"mTime\":1700000000000}",
                // a frame without a message id, or no JSON at all, is no message
                "{\"mContent\":\"滤芯需要更换\"}", "on"};
        // Holds the last publish time in an array so the lambda can set it; starting at 0 makes
        // the first poll publish at once.
        long[] pushed = {0};
        StandIns.await("the messages listed", 30000, () -> {
            if (System.currentTimeMillis() - pushed[0] > 2000) {
                pushed[0] = System.currentTimeMillis();
                try {
                    for (String push : pushes) {
                        // Each frame is encrypted with the payload key read from MqttManager and
                        // sent at QoS 1, not retained, so the SDK gets a copy only once it has
                        // subscribed.
                        cloud.publish(topic, SkyEncypt.encode(push.getBytes(StandardCharsets.UTF_8), key), 1, false);
                    }
                } catch (MqttException e) {
                    // Turns the checked exception into a test failure, since BooleanSupplier
                    // cannot throw it.
                    throw new AssertionError(e);
                }
            }
            return messages.getDatas().size() >= 2;
        });
        cloud.disconnect();

        // Exactly two, though both valid frames were published more than once and two invalid
        // frames went with them.
        assertEquals(2, messages.getDatas().size());
        // The first entry is m1, whose content is this text.
        assertEquals("滤芯需要更换", messages.getDatas().get(0).getContent());
        assertTrue(messages.delete("m1"));
        // A second delete of the same ID finds nothing and returns false.
        assertFalse(messages.delete("m1"));

        // Drops the cached managers so the next one loads what was kept.
        restart();
        MessageManagerInterface kept = API.getMessageManager(context);
        assertEquals(1, kept.getDatas().size());
        // getName returns the mID, and getTime2 returns the pushed mTime.
        assertEquals("m2", kept.getDatas().get(0).getName());
        assertEquals(1700000000000L, kept.getDatas().get(0).getTime2());
        assertTrue(kept.deleteAll());
        assertTrue(kept.getDatas().isEmpty());
    }

    /** What a new process sees: neither API nor MessageManager holds a manager yet. */
    private static void restart() throws Exception {
        // Clears API's cached manager through reflection; the target is null because the field is
        // static.
        Field cached = API.class.getDeclaredField("sMessageManager");
        cached.setAccessible(true);
        cached.set(null, null);
        // MessageManager's own instance field is cleared as well, so a new manager has to be
        // built.
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
