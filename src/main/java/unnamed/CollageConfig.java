package unnamed;

/**
 * Collage settings shared by its helpers.
 */
public class CollageConfig {
    /**
     * How close, in px of a 1080 px wide layout, a dragged edge's end may come to its neighbour
     * before CollageSnapHelper refuses the move (on top of its own fixed gap): the widest border
     * (PolygonPathUtils.borderWidth, 48 px there) around the cell and half of it at the moved edge, so
     * that the narrowest cell keeps the fixed gap's width of picture.
     */
    public static int snapDistance = 72;
}
