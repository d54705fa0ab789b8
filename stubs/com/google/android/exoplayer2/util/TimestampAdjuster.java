// Stand-in for ExoPlayer's TimestampAdjuster (ExoPlayer is not served): the stream time offset handed to a
// section payload reader (unnamed/PlaybackListener).
package com.google.android.exoplayer2.util;

/**
 * Empty here, while ExoPlayer's TimestampAdjuster holds a timestamp offset.
 */
public final class TimestampAdjuster {
}
