// Stand-in for ExoPlayer's Ac3Reader (ExoPlayer is not served): an elementary stream reader of the given language; plain,
// it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class Ac3Reader implements ElementaryStreamReader {
    private final String language;

    public Ac3Reader(String language) {
        this.language = language;
    }
}
