/*
 * Classifies integer media type codes: 0 through 3 count as images, and 1 alone counts as a GIF.
 */
package com.module.edit.utils;

public class MediaTypeChecker {

    public static boolean isImage(int type) {
        return (type == 0) ||
                (type == 1) ||
                (type == 2) ||
                (type == 3);
    }

    public static boolean isGif(int type) {
        return type == 1;
    }

}
