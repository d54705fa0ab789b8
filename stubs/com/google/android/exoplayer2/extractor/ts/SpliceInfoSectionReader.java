// Stand-in for ExoPlayer's SpliceInfoSectionReader (ExoPlayer is not served): the SCTE-35 splice info section reader;
// plain, it reads nothing.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import unnamed.PlaybackListener;

public final class SpliceInfoSectionReader implements PlaybackListener {
    @Override
    public void onTrackChanged(TimestampAdjuster trackGroups, ExtractorOutput root,
                               TsPayloadReader.TrackIdGenerator mediaSource) {
    }

    @Override
    public void onSourceInfo(ParsableByteArray displayInfo) {
    }
}
