// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer is not served): the track selections, one per renderer,
// that unnamed/PeriodHolder compares.
package com.google.android.exoplayer2.trackselection;

/**
 * This lacks ExoPlayer's element-wise equals and hashCode, so two arrays of the same selections
 * compare unequal.
 */
public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
