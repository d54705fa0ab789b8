// Stand-in for ExoPlayer's SectionReader (ExoPlayer is not served): a TS payload reader of PSI sections handing them
// to a section payload reader (unnamed/PlaybackListener).
package com.google.android.exoplayer2.extractor.ts;

import unnamed.PlaybackListener;

public final class SectionReader implements TsPayloadReader {
    private final PlaybackListener reader;

    public SectionReader(PlaybackListener reader) {
        this.reader = reader;
    }
}
