// Stand-in for ExoPlayer's DtsReader (ExoPlayer is not served): an elementary stream reader of the given language; plain,
// it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class DtsReader implements ElementaryStreamReader {
    private final String language;

    public DtsReader(String language) {
        this.language = language;
    }
}
