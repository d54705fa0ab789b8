// Stand-in for ExoPlayer's DvbParser (ExoPlayer is not served): the DVB bitmap subtitle parser of a display of the
// given size. A subtitle renderer is not rebuilt: this one finds no cues in the data.
package com.google.android.exoplayer2.text.dvb;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

public final class DvbParser {
    private final int displayWidth;
    private final int displayHeight;

    public DvbParser(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public void reset() {
    }

    public List<Cue> decode(byte[] data, int limit) {
        return Collections.emptyList();
    }
}
