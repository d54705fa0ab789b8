package unnamed;

/**
 * Where StickerEditor places an item: its centre as fractions of the container (xRatio, yRatio),
 * its rotation in degrees, and its width as a fraction of the container width (maxWidth).
 */
public class ItemPlacement {
    public float xRatio;
    public float yRatio;
    public float rotation;
    public float maxWidth;

    /**
     * Example: 0.5, 0.5, 0, 0.3 centres an unrotated item that is 30% of the container wide.
     */
    public ItemPlacement(float xRatio, float yRatio, float rotation, float maxWidth) {
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.rotation = rotation;
        this.maxWidth = maxWidth;
    }
}
