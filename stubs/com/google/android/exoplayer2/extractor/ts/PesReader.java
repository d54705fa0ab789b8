// Stand-in for ExoPlayer's PesReader (ExoPlayer is not served): a TS payload reader of PES packets handing their data
// to an elementary stream reader.
package com.google.android.exoplayer2.extractor.ts;

public final class PesReader implements TsPayloadReader {
    private final ElementaryStreamReader reader;

    public PesReader(ElementaryStreamReader reader) {
        this.reader = reader;
    }
}
