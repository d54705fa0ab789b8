// Stand-in for ExoPlayer's PositionHolder (ExoPlayer is not served): the position an extractor asks to seek to.
package com.google.android.exoplayer2.extractor;

/**
 * Empty here, while ExoPlayer's PositionHolder carries a public position field.
 */
public final class PositionHolder {
}
