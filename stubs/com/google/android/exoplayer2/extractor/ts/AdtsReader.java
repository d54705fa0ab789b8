// Stand-in for ExoPlayer's AdtsReader (ExoPlayer is not served): the AAC (ADTS) elementary stream reader; plain, it
// parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class AdtsReader implements ElementaryStreamReader {
    private final boolean exposeId3;
    private final String language;

    public AdtsReader(boolean exposeId3, String language) {
        this.exposeId3 = exposeId3;
        this.language = language;
    }
}
