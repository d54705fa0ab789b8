// Stand-in for ExoPlayer's Cue (ExoPlayer is not served): one subtitle cue, here its text only.
package com.google.android.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
