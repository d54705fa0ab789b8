/*
 * Holds a collage position inherited from Vector2D, tagged with whether it sits on a horizontal or
 * a vertical line.
 */
package com.module.collage.bean;

/**
 * 拼图改变点
 */

public class CollageChangePoint extends Vector2D {
    public Orientation orientation;

    public CollageChangePoint(float posX, float posY, Orientation orientation) {
        this.posX = posX;
        this.posY = posY;
        this.orientation = orientation;
    }

    public enum Orientation {
        horizontal, //水平点
        vertical // 垂直点
    }
}
