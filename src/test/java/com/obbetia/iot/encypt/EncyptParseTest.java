/*
 * Checks that a packet built by EncyptParse.encode decodes back to its payload minus the two
 * sequence bytes. It also checks that parse returns null when the context refuses the sequence or
 * the length runs past the buffer.
 */
package com.obbetia.iot.encypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encrypted transport packets: 0xECEC, a length, then the AES body.
 */
@RunWith(RobolectricTestRunner.class)
public class EncyptParseTest {

    /**
     * Fake context: checkSequence answers acceptSeq whatever number arrives, and getKey gives the
     * fixed key.
     */
    private static SequenceKeyContext context(final String key, final boolean acceptSeq) {
        return new SequenceKeyContext() {
            @Override
            public boolean checkSequence(Integer received) {
                return acceptSeq;
            }

            @Override
            public String getKey() {
                return key;
            }
        };
    }

    @Test
    public void packetGoesThroughEncryptionAndBack() {
        byte[] payload = new byte[16];
        payload[0] = 0x00;     // sequence
        payload[1] = 0x05;
        payload[2] = 0x7a;
        payload[15] = 0x55;
        String key = "0123456789abcdef";
        byte[] packet = EncyptParse.encode(payload, key);
        assertEquals(0xec, packet[0] & 0xff);
        // A 16-byte payload fills exactly one AES block, so the length read at byte 2 is 16.
        assertEquals(16, packet[2]);

        EncyptParse<SequenceKeyContext> parser = new EncyptParse<>(ByteOrder.LITTLE_ENDIAN, true);
        ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        // Starts past the two 0xEC marker bytes, where parse expects the length.
        in.position(2);
        ByteBuffer out = parser.parse(in, context(key, true), false);
        byte[] rest = new byte[out.remaining()];
        out.get(rest);
        byte[] expected = new byte[14];
        System.arraycopy(payload, 2, expected, 0, 14);
        // The result is payload bytes 2 to 15, with the sequence removed.
        assertArrayEquals(expected, rest);

        // A sequence the context refuses drops the packet.
        in.position(2);
        // The first parse moved the position, so it is set back to 2 before the same packet is
        // parsed again.
        assertNull(parser.parse(in, context(key, false), false));
        // A length past the end of the buffer drops it too.
        assertNull(parser.parse(ByteBuffer.wrap(new byte[]{0x40, 0x00, 1, 2}).order(ByteOrder.LITTLE_ENDIAN), context(key, true), false));
    }
}
