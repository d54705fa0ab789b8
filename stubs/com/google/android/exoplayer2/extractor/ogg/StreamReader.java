// Stand-in for ExoPlayer's Ogg StreamReader (ExoPlayer is not served): the codec-specific reader of an Ogg stream,
// here only its conversion between time and granule positions that unnamed/OggSeeker uses.
package com.google.android.exoplayer2.extractor.ogg;

/**
 * These are abstract here, while ExoPlayer's StreamReader computes both from the stream's sample
 * rate.
 */
public abstract class StreamReader {
    public abstract long convertTimeToGranule(long timeUs);

    public abstract long convertGranuleToTime(long granule);
}
