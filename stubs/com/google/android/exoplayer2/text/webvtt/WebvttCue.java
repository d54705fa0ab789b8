// Stand-in for ExoPlayer's WebvttCue (ExoPlayer is not served): a WebVTT cue with its start and end time, as
// unnamed/SubtitleCueList merges them; without position settings every cue here is a normal one.
package com.google.android.exoplayer2.text.webvtt;

import com.google.android.exoplayer2.text.Cue;

public final class WebvttCue extends Cue {
    public final long startTime;
    public final long endTime;

    public WebvttCue(CharSequence text) {
        super(text);
        this.startTime = 0;
        this.endTime = 0;
    }

    public boolean isNormalCue() {
        return true;
    }
}
