/*
 * Packet type for encrypted frames. After a registry reads the head, parse reads a two-byte length
 * and decrypts that many bytes through SkyEncypt with the context's key. It can then check and
 * strip a leading two-byte sequence number. encode reverses this, putting the head and length in
 * front of the ciphertext in little-endian order, and the parsed length is kept in mLength for
 * getPacketLength.
 */
package com.obbetia.iot.encypt;

import android.support.annotation.Keep;

import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Keep
public class EncyptParse<T extends SequenceKeyContext>  extends PacketParser<ByteBuffer,T> {
    private static final int DEFAULT_HEAD=0xecec;
    private boolean mEnableSeq=false;
    public EncyptParse() {
        super(DEFAULT_HEAD, ByteBuffer.class, ByteOrder.BIG_ENDIAN);
    }

    public EncyptParse(int packetHead, ByteOrder order) {
        super(packetHead, ByteBuffer.class, order);
    }

    public EncyptParse(ByteOrder order) {
        super(DEFAULT_HEAD, ByteBuffer.class, order);
    }

    public EncyptParse(ByteOrder order, boolean enable_seq) {
        super(DEFAULT_HEAD, ByteBuffer.class, order);
        this.mEnableSeq=enable_seq;
    }

    @Override
    public ByteBuffer parse(ByteBuffer buffer, T context, boolean restore) {
        if(buffer.remaining()<2){
            Logger.e("EncyptParse buffer.remaining()<2, get length fail");
            return null;
        }
        // Length is read unsigned in the buffer's byte order, 0 to 65535.
        int len=buffer.getShort() & 0xffff;

        // On a short frame the buffer is moved to its limit, so a caller's scan ends instead of
        // reading the ciphertext as ids.
        if (len>buffer.remaining()){
            ((Buffer) buffer).position(buffer.limit());

            Logger.e("len > remaining "+len+" "+buffer.remaining());
            return null;
        }
        mLength=len;
        String key=context==null?null:context.getKey();
        // Position serves as an index into the backing array, so decryption starts right after the
        // length field.
        byte[] decode=SkyEncypt.decode(buffer.array(),buffer.position(),mLength,key);
        ((Buffer) buffer).position(buffer.position()+mLength);
        // The ciphertext has already been skipped here, so a failed decode still consumes its
        // frame.
        if (decode==null){
            return null;
        }
        buffer=ByteBuffer.wrap(decode);
        buffer.order(mOrder);
        // The sequence check is skipped when restore is true. Otherwise a rejected number drops
        // the frame, and an accepted one is cut from the front of the returned buffer.
        if(mEnableSeq&&!restore) {
            int seq = buffer.getShort() & 0xffff;
            if(!context.checkSequence(seq)){

                Logger.e("seq error ignore data!");
                return null;
            }
            byte[]dc=new byte[buffer.remaining()];
            buffer.get(dc);
            buffer=ByteBuffer.wrap(dc);
            buffer.order(mOrder);
        }

        return buffer;
    }

    @Override
    public byte[] encode(byte[] buffer,T context) {
        return encode(buffer,context==null?null:context.getKey());
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer, T context) {
        // Encrypts the whole backing array, ignoring position and limit.
        byte[] dc=encode(buffer.array(),context);
        if(dc==null){
            return null;
        }
        return ByteBuffer.wrap(dc);
    }

    @Keep
    public static byte[] encode(byte[]data,String key){
        byte[] encode=SkyEncypt.encode(data,key);
        ByteBuffer buffer=ByteBuffer.allocate(4+encode.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) DEFAULT_HEAD);
        buffer.putShort((short) encode.length);
        buffer.put(encode);
        return buffer.array();
    }
}
