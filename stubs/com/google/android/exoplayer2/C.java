// Stand-in for ExoPlayer's C (ExoPlayer is not served): the constants that the copies in package unnamed use.
package com.google.android.exoplayer2;

public final class C {
    /** A read reached the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
