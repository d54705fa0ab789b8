// Stand-in for ExoPlayer's TrackOutput (ExoPlayer is not served): where an extractor writes a track's format,
// sample data and sample metadata; unnamed/ByteReaderSink is the one that discards them.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

import unnamed.ExtractorInput;

public interface TrackOutput {
    void onFormat(Format format);

    int readData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException, InterruptedException;

    void skipData(ParsableByteArray buffer, int size);

    void outputSample(long timeUs, int flags, int size, int offset, byte[] encryptionKey);
}
