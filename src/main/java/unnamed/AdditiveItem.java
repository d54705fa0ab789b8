package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An item laid over a picture (sticker or text): its unrotated bounds in view coordinates, its
 * rotation about the bounds centre, its scale (-1 on x when flipped), its alpha, and the rects of
 * its eight handles, which StickerEditor lays out.
 */
public abstract class AdditiveItem {
    private final RectF bounds = new RectF();
    /**
     * Unlike bounds, this is held by reference: setLastBounds keeps the caller's rect, so later
     * changes to that rect show here.
     */
    private RectF lastBounds = new RectF();
    private float rotation;
    private float rawRotation;
    /**
     * 1 while unflipped; a flip sets x to -1, per the class note.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float alpha = 1f;
    private final RectF scaleHandle = new RectF();
    private final RectF deleteHandle = new RectF();
    private final RectF copyHandle = new RectF();
    private final RectF flipHandle = new RectF();
    private final RectF leftHandle = new RectF();
    private final RectF rightHandle = new RectF();
    private final RectF topHandle = new RectF();
    private final RectF bottomHandle = new RectF();

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    /** The live bounds: StickerEditor maps and offsets them in place. */
    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF rectF) {
        // Copies into the live rect, so whoever holds getBounds() sees the new values.
        bounds.set(rectF);
    }

    public RectF getLastBounds() {
        return lastBounds;
    }

    public void setLastBounds(RectF lastBounds) {
        // Stores the given rect itself, not a copy.
        this.lastBounds = lastBounds;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRawRotation() {
        return rawRotation;
    }

    public void setRawRotation(float rawRotation) {
        this.rawRotation = rawRotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Maps a touch point into the item's unrotated frame, where the bounds and handles lie. */
    public Matrix getTouchMatrix() {
        // A new matrix on each call, so a caller may change it freely.
        Matrix matrix = new Matrix();
        // Rotating by the negative angle undoes the drawn rotation. For example, a touch on an
        // item drawn at 30 degrees is turned back by 30 degrees, so it can be tested against the
        // unrotated handle rects.
        matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        return matrix;
    }

    /** Bottom-right: scale and rotate. */
    public RectF getScaleHandle() {
        return scaleHandle;
    }

    /** Top-left. */
    public RectF getDeleteHandle() {
        return deleteHandle;
    }

    /** Top-right: the transparency popup. */
    public RectF getCopyHandle() {
        return copyHandle;
    }

    /** Bottom-left. */
    public RectF getFlipHandle() {
        return flipHandle;
    }

    public RectF getLeftHandle() {
        return leftHandle;
    }

    public RectF getRightHandle() {
        return rightHandle;
    }

    public RectF getTopHandle() {
        return topHandle;
    }

    public RectF getBottomHandle() {
        return bottomHandle;
    }

    /**
     * The copy and flip handles follow canCopy and canFlip, so a subclass hides a handle by
     * overriding the can-method.
     */
    public boolean hasCopyHandle() {
        return canCopy();
    }

    public boolean hasFlipHandle() {
        return canFlip();
    }

    /**
     * All four edge handles appear only while canEdit is true.
     */
    public boolean hasLeftHandle() {
        return canEdit();
    }

    public boolean hasRightHandle() {
        return canEdit();
    }

    public boolean hasTopHandle() {
        return canEdit();
    }

    public boolean hasBottomHandle() {
        return canEdit();
    }

    /**
     * Every capability defaults to true; a subclass narrows what it offers.
     */
    public boolean canDelete() {
        return true;
    }

    public boolean canRotate() {
        return true;
    }

    /** Whether the four edge handles stretch the item. */
    public boolean canEdit() {
        return true;
    }

    public boolean canCopy() {
        return true;
    }

    public boolean canFlip() {
        return true;
    }

    public boolean canFlipOver() {
        return true;
    }
}
