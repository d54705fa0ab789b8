package com.library.exif;

/**
 * One EXIF entry of the first image directory: its tag number and its value, a number (stored as
 * LONG) or a text (stored as ASCII).
 */
public class ExifTag {

    private final int tag;
    /**
     * A Number is written as LONG, any other value as its text; ExifWriter drops a tag whose value
     * is null.
     */
    private final Object value;

    public ExifTag(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public Object getValue() {
        return value;
    }
}
