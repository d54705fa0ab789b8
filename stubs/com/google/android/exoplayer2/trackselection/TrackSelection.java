// Stand-in for ExoPlayer's TrackSelection (ExoPlayer is not served): one selection of tracks.
package com.google.android.exoplayer2.trackselection;

/**
 * This declares nothing, while ExoPlayer's TrackSelection exposes its group, indexes and formats.
 */
public interface TrackSelection {
}
