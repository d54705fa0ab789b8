/*
 * A mutable 2D point with public float coordinates. set, setFrom and offset change it in place,
 * while the copy constructor, copy and clone each return a separate instance.
 */
package com.module.collage.bean;

/**
 * 二维向量
 */

public class Vector2D {
    public float posX;
    public float posY;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public Vector2D() {
    }

    public Vector2D(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public Vector2D(Vector2D Vec2) {
        this.posX = Vec2.posX;
        this.posY = Vec2.posY;
    }

    public void setFrom(Vector2D Vec2) {
        this.posX = Vec2.posX;
        this.posY = Vec2.posY;
    }

    public void set(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public void offset(float deltaX, float deltaY) {
        this.posX += deltaX;
        this.posY += deltaY;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares coordinates exactly, so values that differ only by float rounding are unequal;
        // approximatelyEquals tolerates that.
        if (!(obj instanceof Vector2D)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Vector2D point = (Vector2D) obj;
        return this.posX == point.posX && this.posY == point.posY;
    }

    public boolean approximatelyEquals(Object obj) {
        if (!(obj instanceof Vector2D)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Vector2D p = (Vector2D) obj;
        // Each axis must differ by less than 0.013. For example, (0.5,0.5) against (0.51,0.49)
        // matches, but a 0.02 difference on either axis does not.
        return Math.abs(this.posX - p.posX) < 0.013f && Math.abs(this.posY - p.posY) < 0.013f;
    }

    @Override
    public String toString() {
        return "x = " + posX + "  y = " + posY;
    }

    protected Vector2D copy() {
        return new Vector2D(posX, posY);
    }
}
