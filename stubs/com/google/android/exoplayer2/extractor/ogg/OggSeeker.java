// Stand-in for ExoPlayer's OggSeeker interface (ExoPlayer is not served): what unnamed/OggSeeker implements.
package com.google.android.exoplayer2.extractor.ogg;

import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

import unnamed.ExtractorInput;

public interface OggSeeker {
    SeekMap getSeekMap();

    /** A byte position to continue reading from, or -(granule + 2) once a seek has finished, or -1. */
    long readPage(ExtractorInput input) throws IOException, InterruptedException;

    /** Starts a seek to the given time; returns its granule. */
    long startSeek(long timeUs);
}
