package com.samsung.samm.lib.media;

/**
 * Little-endian ints and unsigned shorts in a byte buffer. Each call returns the offset after the
 * value; a read leaves the value in out[0].
 */
public class BinaryUtil {
    public static int writeInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++)
            buffer[offset + i] = (byte) (value >>> (8 * i));
        return offset + 4;
    }

    public static int writeShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        return offset + 2;
    }

    public static int readInt(byte[] buffer, int offset, int[] out) {
        int value = 0;
        for (int i = 0; i < 4; i++)
            value |= (buffer[offset + i] & 0xff) << (8 * i);
        out[0] = value;
        return offset + 4;
    }

    public static int readShort(byte[] buffer, int offset, int[] out) {
        out[0] = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
        return offset + 2;
    }
}
