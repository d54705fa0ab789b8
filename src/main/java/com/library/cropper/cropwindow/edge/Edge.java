package com.library.cropper.cropwindow.edge;

/**
 * The crop window's edges, read from the served com.edmodo.cropper Edge and given in the pixels of
 * the CropImageView that shows it (whose overlay child may sit inside its padding).
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * The overlay child's position within the CropImageView, set again on every layout.
     */
    private static float originX, originY;

    public static void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public float getCoordinate() {
        // Looked up by name, so these constants must keep the library's names.
        float c = com.edmodo.cropper.cropwindow.edge.Edge.valueOf(name()).getCoordinate();
        // LEFT and RIGHT are x values and take originX; TOP and BOTTOM take originY.
        return c + (this == LEFT || this == RIGHT ? originX : originY);
    }
}
