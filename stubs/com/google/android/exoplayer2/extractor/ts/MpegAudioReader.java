// Stand-in for ExoPlayer's MpegAudioReader (ExoPlayer is not served): an elementary stream reader of the given language; plain,
// it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

public final class MpegAudioReader implements ElementaryStreamReader {
    private final String language;

    public MpegAudioReader(String language) {
        this.language = language;
    }
}
