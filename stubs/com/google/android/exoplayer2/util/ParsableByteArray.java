// Stand-in for ExoPlayer's ParsableByteArray (ExoPlayer is not served): a byte array read front to back with a
// position and a limit, used by the copies in package unnamed (TS descriptors, Ogg packets, DVB and mp4 data).
package com.google.android.exoplayer2.util;

import java.nio.charset.Charset;

public final class ParsableByteArray {
    public byte[] data;
    private int position;
    private int limit;

    public ParsableByteArray(int limit) {
        this(new byte[limit], limit);
    }

    public ParsableByteArray(byte[] data) {
        this(data, data.length);
    }

    public ParsableByteArray(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Empties the array: position and limit back to 0. */
    public void reset() {
        position = 0;
        limit = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int limit() {
        return limit;
    }

    public void setLimit(int limit) {
        if (limit < 0 || limit > data.length) {
            throw new IllegalArgumentException("limit " + limit);
        }
        this.limit = limit;
    }

    public int capacity() {
        return data.length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position);
        }
        this.position = position;
    }

    public void skipBytes(int bytes) {
        setPosition(position + bytes);
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    /** Big-endian. */
    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public String readString(int length) {
        String text = new String(data, position, length, Charset.forName("UTF-8"));
        position += length;
        return text;
    }
}
