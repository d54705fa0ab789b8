// Stand-in for ExoPlayer's H265Reader (ExoPlayer is not served): the H.265 elementary stream reader; plain, it parses
// nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class H265Reader implements ElementaryStreamReader {
    private final SeiReader seiReader;

    public H265Reader(SeiReader seiReader) {
        this.seiReader = seiReader;
    }
}
