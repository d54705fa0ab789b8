// Stand-in for ExoPlayer's SeiReader (ExoPlayer is not served): the reader of caption SEI messages in the given
// closed caption formats, handed to the H.264 and H.265 readers.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class SeiReader {
    private final List<Format> closedCaptionFormats;

    public SeiReader(List<Format> closedCaptionFormats) {
        this.closedCaptionFormats = closedCaptionFormats;
    }
}
