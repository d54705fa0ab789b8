// Stand-in for ExoPlayer's H264Reader (ExoPlayer is not served): the H.264 elementary stream reader; plain, it parses
// nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class H264Reader implements ElementaryStreamReader {
    private final SeiReader seiReader;
    private final boolean allowNonIdrKeyframes;
    private final boolean detectAccessUnits;

    public H264Reader(SeiReader seiReader, boolean allowNonIdrKeyframes, boolean detectAccessUnits) {
        this.seiReader = seiReader;
        this.allowNonIdrKeyframes = allowNonIdrKeyframes;
        this.detectAccessUnits = detectAccessUnits;
    }
}
