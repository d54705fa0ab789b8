// Stand-in for ExoPlayer's SeekMap (ExoPlayer is not served): maps a time to a byte position of the stream, with the
// members that unnamed/OggSeeker's map implements.
package com.google.android.exoplayer2.extractor;

public interface SeekMap {
    /** Whether seeking is possible. */
    boolean isExpired();

    /** The duration of the stream in microseconds. */
    long getValue();

    /** The byte position to read from for the given time in microseconds. */
    long applyDelta(long timeUs);
}
