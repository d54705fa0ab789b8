package com.library.exif;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads what a JPEG's EXIF says about its orientation.
 */
public class ExifHelper {

    /**
     * Clockwise degrees (0, 90, 180 or 270) that turn the JPEG upright; 0 when it has no EXIF
     * orientation or cannot be read.
     */
    public static int readOrientation(byte[] jpeg) {
        // No bytes means no EXIF: treated as upright without opening a stream.
        if (jpeg == null || jpeg.length == 0) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL; mirrored orientations fall to the default
            // and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable or damaged header counts as upright rather than reaching the caller as
            // an exception.
            return 0;
        }
    }
}
