package com.obbetia.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.iot.encypt.EncyptParse;
import com.obbetia.iot.state.RefrigeratorState;
import com.obbetia.utils.CRC16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;

/**
 * What a device link decodes from the encrypted frames an appliance sends: the key it expects and
 * the sequence it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitLinkTest {
    private static final String DEVICE_KEY = "7ff0236d387d5977";

    private static TransmitManager2 link(Integer auth) {
        Context context = RuntimeEnvironment.getApplication();
        DeviceBuilder builder = DeviceBuilder.newBuilder().auth(auth).wan(3).key(DEVICE_KEY);
        builder.uid("02A0B1C2D302").type("refrigerator").protocol(1).ip("127.0.0.3").port(1998);
        return new TransmitManager2(context, (DeviceTransmitSky) builder.build(), new HashSet<TransmitManagerListener>());
    }

    /** A fridge status frame, its 2-byte sequence before it, sealed as the appliance sends it. */
    private static byte[] sealedStatus(int seq, int freezerTemp, String key) {
        byte[] frame = new byte[29];
        frame[0] = 0x7a;
        frame[1] = 0x7a;
        frame[2] = (byte) 0xd5;
        frame[3] = 0x23;
        frame[4] = (byte) frame.length;
        frame[7] = (byte) 0xa3;
        frame[13] = 1;
        frame[17] = (byte) (freezerTemp + 100);
        System.arraycopy(CRC16.GetCRC16(frame, 0, 27), 0, frame, 27, 2);
        byte[] body = new byte[frame.length + 2];
        body[0] = (byte) seq;
        body[1] = (byte) (seq >> 8);
        System.arraycopy(frame, 0, body, 2, frame.length);
        return EncyptParse.encode(body, key);
    }

    private static RefrigeratorState decode(TransmitManager2 link, byte[] received) {
        List<ByteBuffer> frames = new TransmitDirectParser().parse(
                ByteBuffer.wrap(received).order(ByteOrder.LITTLE_ENDIAN), link, false);
        RefrigeratorState state = new RefrigeratorState();
        for (ByteBuffer frame : frames) {
            if (state.setFromBytes(frame.array())) {
                return state;
            }
        }
        return null;
    }

    @Test
    public void linkDecodesOnlyFramesUnderItsKeyAndInSequence() {
        // A bound device's link uses the device's key; an unbound one the default key.
        TransmitManager2 bound = link(1);
        assertEquals(DEVICE_KEY, bound.getKey());
        assertEquals("YOUR_DEFAULT_KEY", link(0).getKey());
        assertEquals("YOUR_DEFAULT_KEY", link(null).getKey());

        RefrigeratorState state = decode(bound, sealedStatus(10, -18, DEVICE_KEY));
        assertEquals(-18, state.getFreezeRoomSetTemp());
        assertTrue(state.isFreezeRoomPowerOn());
        // A frame older than the last one is dropped as a repeat.
        assertEquals(null, decode(bound, sealedStatus(8, -20, DEVICE_KEY)));
        // A frame sealed under another key does not decode into a state.
        assertEquals(null, decode(bound, sealedStatus(11, -20, "YOUR_DEFAULT_KEY")));
        assertEquals(-20, decode(bound, sealedStatus(12, -20, DEVICE_KEY)).getFreezeRoomSetTemp());
    }
}
