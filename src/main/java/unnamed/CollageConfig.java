package unnamed;

/**
 * Collage settings shared by its helpers.
 */
public class CollageConfig {
    /**
     * How close, in px of a 1080 px wide layout, a dragged edge's end may come to its neighbour
     * before CollageSnapHelper refuses the move (on top of its own fixed gap).
     */
    public static int snapDistance = 0;
}
