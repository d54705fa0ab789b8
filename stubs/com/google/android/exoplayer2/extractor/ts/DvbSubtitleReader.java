// Stand-in for ExoPlayer's DvbSubtitleReader (ExoPlayer is not served): the DVB subtitle elementary stream reader of
// the given subtitle descriptors; plain, it parses nothing.
package com.google.android.exoplayer2.extractor.ts;

import java.util.List;

public final class DvbSubtitleReader implements ElementaryStreamReader {
    private final List<TsPayloadReader.DvbSubtitleInfo> subtitleInfos;

    public DvbSubtitleReader(List<TsPayloadReader.DvbSubtitleInfo> subtitleInfos) {
        this.subtitleInfos = subtitleInfos;
    }
}
