package com.obbetia.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obbetia.API;
import com.obbetia.iot.updator.UpdatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * S12: messages pushed on the user topic (MqttManager hands them to UpdatorManager.sendFrame),
 * listed and deleted through API.getMessageManager, kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void pushedMessagesListedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        restart();
        MessageManagerInterface messages = API.getMessageManager(context);
        final List<String> arrived = new ArrayList<>();
        MessageListListener listener = new MessageListListener() {
            @Override
            public void onMessage(Message2 message) {
                arrived.add(message.getName());
            }

            @Override
            public void onMessages(List<Message2> list) {
            }
        };
        messages.addListener(listener);

        String topic = "users/u1/message";
        assertTrue(UpdatorManager.sendFrame(topic, "{\"mID\":\"m1\",\"mTitle\":\"滤芯\",\"mContent\":\"滤芯需要更换\",\"mLevel\":1}".getBytes()));
        assertTrue(UpdatorManager.sendFrame(topic, "{\"mID\":\"m2\",\"mContent\":\"洗衣完成\",\"mTime\":1700000000000}".getBytes()));
        // A frame without a message id, or no JSON at all, is no message.
        UpdatorManager.sendFrame(topic, "{\"mContent\":\"滤芯需要更换\"}".getBytes());
        UpdatorManager.sendFrame(topic, "on".getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, messages.getDatas().size());
        assertEquals(List.of("m1", "m2"), arrived);
        assertEquals("滤芯需要更换", messages.getDatas().get(0).getContent());
        assertTrue(messages.delete("m1"));
        assertFalse(messages.delete("m1"));
        assertTrue(messages.removeListener(listener));

        restart();
        messages = API.getMessageManager(context);
        assertEquals(1, messages.getDatas().size());
        assertEquals("m2", messages.getDatas().get(0).getName());
        assertEquals(1700000000000L, messages.getDatas().get(0).getTime2());
        assertTrue(messages.deleteAll());
        assertTrue(messages.getDatas().isEmpty());
    }

    /** What a new process sees: neither API nor MessageManager holds a manager yet. */
    private static void restart() throws Exception {
        Field cached = API.class.getDeclaredField("sMessageManager");
        cached.setAccessible(true);
        cached.set(null, null);
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
