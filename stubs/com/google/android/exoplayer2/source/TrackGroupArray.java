// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer is not served): the track groups that unnamed/PeriodHolder holds.
package com.google.android.exoplayer2.source;

/**
 * Empty here, while ExoPlayer's TrackGroupArray holds the groups and their count.
 */
public final class TrackGroupArray {
}
