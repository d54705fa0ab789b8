// Stand-in for ExoPlayer's SubtitleOutputBuffer (ExoPlayer is not served): a decoder's output buffer (on the copy
// unnamed/TimedRecord) holding a decoded subtitle.
package com.google.android.exoplayer2.text;

import unnamed.TimedRecord;

/**
 * Unlike ExoPlayer's, this is not itself a Subtitle, so it answers no cue queries.
 */
public abstract class SubtitleOutputBuffer extends TimedRecord {
    private Subtitle subtitle;
    private long subsampleOffsetUs;

    public void setContent(long timeUs, Subtitle subtitle, long subsampleOffsetUs) {
        this.timestamp = timeUs;
        this.subtitle = subtitle;
        this.subsampleOffsetUs = subsampleOffsetUs;
    }

    @Override
    public void clear() {
        super.clear();
        subtitle = null;
    }
}
