// Stand-in for ExoPlayer's Subtitle (ExoPlayer is not served): cues over time, as the subtitle copies in package
// unnamed implement it.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface Subtitle {
    /** Index of the first event after the time, or -1 when there is none. */
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    List<Cue> getCues(long timeUs);
}
