package com.snail.utilsdk;

public class StringUtils {

    /**
     * The object's text, or "" for null.
     */
    public static String getString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * True for null and for a string with no characters.
     */
    public static boolean isEmpty(String value) {
        // Whitespace counts as content, so " " is not empty.
        return value == null || value.length() == 0;
    }
}
