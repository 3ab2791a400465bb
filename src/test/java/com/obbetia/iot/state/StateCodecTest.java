package com.obbetia.iot.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetia.utils.CRC16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Appliance status frames decoded into states, and control frames built with their CRC.
 */
@RunWith(RobolectricTestRunner.class)
public class StateCodecTest {

    /** A status frame from the appliance: 7A 7A D5 type len 0 0 A3, fields from byte 10. */
    private static byte[] statusFrame(byte type, int length) {
        byte[] frame = new byte[length];
        frame[0] = 0x7a;
        frame[1] = 0x7a;
        frame[2] = (byte) 0xd5;
        frame[3] = type;
        frame[4] = (byte) length;
        frame[7] = (byte) 0xa3;
        return frame;
    }

    @Test
    public void fridgeStatusDecodesBothLayouts() {
        byte[] frame = statusFrame((byte) 0x23, 26);
        frame[10] = 1;            // child lock
        frame[11] = 1;            // store room on
        frame[14] = 2;            // model
        frame[15] = (byte) 105;   // store room 5 degrees
        frame[17] = (byte) 82;    // freezer -18 degrees
        frame[23] = 7;            // door open too long
        RefrigeratorState state = new RefrigeratorState();
        assertTrue(state.setFromBytes(frame));
        assertTrue(state.isChildLockOn());
        assertTrue(state.isStoreRoomPowerOn());
        assertEquals(2, state.getModel());
        assertEquals(5, state.getStoreRoomSetTemp());
        assertEquals(-18, state.getFreezeRoomSetTemp());
        assertEquals("dR", state.getDisplayName());
        assertEquals("开门时间超时故障", state.getExtraInfo());

        // With the 0xAA confirmation byte the fields move one byte on.
        byte[] confirmed = statusFrame((byte) 0x23, 26);
        confirmed[10] = (byte) 0xAA;
        confirmed[16] = (byte) 104;
        confirmed[23] = 0;
        assertTrue(state.setFromBytes(confirmed));
        assertFalse(state.isChildLockOn());
        assertEquals(4, state.getStoreRoomSetTemp());
        assertEquals("", state.getDisplayName());

        // Frames that are not status replies, or too short, are refused.
        byte[] query = statusFrame((byte) 0x23, 26);
        query[7] = (byte) 0xa2;
        assertFalse(state.setFromBytes(query));
        assertFalse(state.setFromBytes(statusFrame((byte) 0x23, 20)));
        assertFalse(state.setFromBytes(new byte[]{0x7a}));
        assertFalse(state.setFromBytes(new byte[0]));
    }

    @Test
    public void airConditionerStatusKeepsTheTenthOfItsTemperature() {
        byte[] frame = statusFrame((byte) 0x21, 21);
        frame[10] = 20;           // 20.5 degrees
        frame[11] = 5;
        frame[14] = 0x09;         // Celsius, set to 25
        AirConditionerState state = new AirConditionerState();
        assertTrue(state.setFromBytes(frame));
        assertEquals(20.5f, state.getPreciseTemperature(), 0.01f);
    }

    @Test
    public void purifierStatusDecodesScaledAndCappedReadings() {
        byte[] frame = statusFrame((byte) 0x24, 37);
        frame[11] = 1;                        // power
        frame[20] = 1;                        // child lock
        frame[23] = 0x01;                     // water temperature 25.8 degrees
        frame[24] = 0x02;
        frame[25] = 0x01;                     // inlet pressure 300
        frame[26] = (byte) 0x2c;
        frame[31] = 0x04;                     // inlet TDS 1200, shown as 999
        frame[32] = (byte) 0xb0;
        frame[34] = 40;                       // outlet TDS 40
        WaterPurifierState state = new WaterPurifierState();
        assertTrue(state.setFromBytes(frame));
        assertEquals(1, state.getPower());
        assertEquals(1, state.getChildLock());
        assertEquals(25, state.getWaterTemp());
        assertEquals(300, state.getPressureInlet());
        assertEquals(999, state.getTdsIn());
        assertEquals(40, state.getTdsOut());
        assertFalse(state.setFromBytes(statusFrame((byte) 0x24, 30)));
    }

    @Test
    public void controlFrameCarriesCrc16OfItsBytes() {
        // CRC-16/MODBUS check value of "123456789" is 0x4B37, sent low byte first.
        assertArrayEquals(new byte[]{0x37, 0x4b}, CRC16.GetCRC16("123456789".getBytes()));

        RefrigeratorState state = new RefrigeratorState();
        state.setStoreRoomSetTemp((byte) 6);
        byte[] frame = state.encode();
        assertEquals(0x7a, frame[0] & 0xff);
        assertEquals(0x23, frame[2]);
        assertEquals(0xd5, frame[3] & 0xff);
        assertEquals(frame.length, frame[4]);
        assertEquals(0xa1, frame[7] & 0xff);
        assertEquals(106, frame[15]);
        byte[] body = Arrays.copyOf(frame, frame.length - 2);
        assertArrayEquals(CRC16.GetCRC16(body), Arrays.copyOfRange(frame, frame.length - 2, frame.length));

        byte[] query = state.toQueryFrame();
        assertEquals(0xa2, query[7] & 0xff);
        assertEquals(0x23, query[2]);
    }
}
