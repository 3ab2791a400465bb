/*
 * Splits incoming byte buffers into a list of packets by handing them to a DirectParser. That
 * parser is set up with two packet parsers: a default one and a little-endian EncyptParse.
 */
package com.obbetia.transmit;

import android.support.annotation.Keep;

import com.obbetia.iot.encypt.DefaultPacketParser;
import com.obbetia.iot.encypt.DirectParser;
import com.obbetia.iot.encypt.EncyptParse;
import com.obbetia.iot.encypt.ListParser;
import com.obbetia.iot.encypt.ParseContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@Keep
public class TransmitDirectParser implements ListParser<ByteBuffer, ParseContext> {

    private DirectParser<ByteBuffer, ParseContext> mMainParser;
    private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";

    public TransmitDirectParser() {
        mMainParser = new DirectParser<>();
        mMainParser.addPacket(new DefaultPacketParser());
        mMainParser.addPacket(new EncyptParse(ByteOrder.LITTLE_ENDIAN, true));
    }

    /**
     * Returns whatever parseAll yields for the buffer, with waitNext passed through unchanged.
     */
    @Override
    public List<ByteBuffer> parse(ByteBuffer data, ParseContext context, boolean waitNext) {
        return mMainParser.parseAll(data, context, waitNext);
    }
}
