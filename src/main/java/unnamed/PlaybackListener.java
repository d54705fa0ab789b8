/*
 * Declares two callbacks over ExoPlayer extractor types. One takes a timestamp adjuster, extractor
 * output and TS track-id generator; the other takes a ParsableByteArray.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

public interface PlaybackListener {

    void onTrackChanged(TimestampAdjuster trackGroups, ExtractorOutput root,
                        TsPayloadReader.TrackIdGenerator mediaSource);

    void onSourceInfo(ParsableByteArray displayInfo);
}
