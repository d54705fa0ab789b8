package com.module.collage.bean;

/**
 * 单元
 */
public class CollageCell {
    /**
     * Invariant: the point is created once per cell and never null. clone() builds a new
     * Vector2D, so a copy does not share its point.
     */
    private int index;
    private Vector2D point;
    private boolean enabled;
    private boolean locked;

    /**
     * Defaults: index 0, a point at the origin, disabled and unlocked.
     */
    public CollageCell() {
        this.index = 0;
        this.point = new Vector2D(0, 0);
        this.enabled = false;
        this.locked = false;
    }

    public CollageCell(int index, float posX, float posY, boolean enabled, boolean locked) {
        this.index = index;
        this.point = new Vector2D(posX, posY);
        this.enabled = enabled;
        this.locked = locked;
    }

    public int getIndex() {
        return index;
    }

    public Vector2D getPoint() {
        return point;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    protected Object clone() {
        return new CollageCell(index, point.posX, point.posY, enabled, locked);
    }
}
