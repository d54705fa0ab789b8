// Stand-in for ExoPlayer's decoder Buffer (ExoPlayer is not served): the flags of a decoder's input or output
// buffer, base of the copies unnamed/ByteBufferHolder and unnamed/TimedRecord.
package com.google.android.exoplayer2.decoder;

public abstract class Buffer {
    private static final int FLAG_END_OF_STREAM = 4;
    private static final int FLAG_DECODE_ONLY = 0x80000000;

    private int flags;

    public void clear() {
        flags = 0;
    }

    public final boolean isEndOfStream() {
        return hasFlag(FLAG_END_OF_STREAM);
    }

    public final boolean isDecodeOnly() {
        return hasFlag(FLAG_DECODE_ONLY);
    }

    public final void addFlag(int flag) {
        flags |= flag;
    }

    protected final boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
}
