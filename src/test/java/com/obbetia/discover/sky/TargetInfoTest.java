package com.obbetia.discover.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.TARGET_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Discovery replies: 0xBE 0x02, then id/length/value attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetInfoTest {

    @Test
    public void replyDecodesIntoTargetAndOtherPacketsAreDropped() {
        byte[] reply = {
                (byte) 0xbe, 0x02,
                1, 6, (byte) 0xa0, 0x11, 0x22, 0x33, 0x44, 0x55,   // MAC
                2, 2, 0x00, 0x12,                                  // type: refrigerator
                3, 2, 0x12, 0x01,                                  // model
                5, 2, 'F', '1',                                    // name
                9, 1, 2,                                           // wan
                10, 1, 17,                                         // bind
                0x7f, 1, 9,                                        // unknown attribute, skipped
                0                                                  // stop
        };
        TargetInfo target = TargetInfo.decode(ByteBuffer.wrap(reply));
        assertEquals("A01122334455", target.getUid());
        assertEquals(TARGET_TYPE.REFRIGERATOR.getName(), target.getType());
        assertEquals(TARGET_NAME.REFRIGERATOR_OBBETIA.getName(), target.getModel());
        assertEquals("F1", target.getName());
        assertEquals(Integer.valueOf(2), target.getWan());
        assertEquals(Integer.valueOf(17), target.getBind());

        // A reply may end with an unknown attribute and no stop byte.
        byte[] open = Arrays.copyOf(reply, reply.length - 1);
        assertEquals("A01122334455", TargetInfo.decode(ByteBuffer.wrap(open)).getUid());

        // A probe (0xBE 0x01) or a foreign packet is no reply.
        assertNull(TargetInfo.decode(ByteBuffer.wrap(new byte[]{(byte) 0xbe, 0x01})));
        assertNull(TargetInfo.decode(ByteBuffer.wrap(new byte[]{0x7a, 0x7a})));
    }
}
