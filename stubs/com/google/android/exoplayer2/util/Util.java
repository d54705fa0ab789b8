// Stand-in for ExoPlayer's Util (ExoPlayer is not served): the helpers that the copies in package unnamed call.
package com.google.android.exoplayer2.util;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static String toLowerInvariant(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    /**
     * Index of the first element above the value (at or above it when inclusive); array.length when there is
     * none, or the last index with stayInBounds.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int low = 0;
        int high = array.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            // When inclusive, this gives the first of several equal values, while ExoPlayer's
            // gives the last.
            if (array[mid] < value || (!inclusive && array[mid] == value)) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return stayInBounds ? Math.min(array.length - 1, low) : low;
    }
}
