// Stand-in for ExoPlayer's SubtitleInputBuffer (ExoPlayer is not served): an input buffer of subtitle data (on the
// copy unnamed/ByteBufferHolder, heap-allocated), ordered by time so that a decoder can queue them sorted.
package com.google.android.exoplayer2.text;

import unnamed.ByteBufferHolder;

public class SubtitleInputBuffer extends ByteBufferHolder implements Comparable<SubtitleInputBuffer> {
    public SubtitleInputBuffer() {
        super(1);
    }

    /** Earlier times first, the end of stream after every sample, buffers of equal time in a fixed order. */
    @Override
    public int compareTo(SubtitleInputBuffer other) {
        if (isEndOfStream() != other.isEndOfStream()) {
            return isEndOfStream() ? 1 : -1;
        }
        int byTime = Long.compare(timeUs, other.timeUs);
        return byTime != 0 ? byTime : Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
    }
}
