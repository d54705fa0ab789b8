package unnamed;

/**
 * The keys under which a module's view style values are kept in its MessageData extras, by the side of the ad
 * view a style rule names: each side its own key, the corners and the whole view several.
 */
public class StyleIds {
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int CENTER = 5;
    public static final int TOP_LEFT = 6;
    public static final int TOP_RIGHT = 7;
    public static final int BOTTOM_LEFT = 8;
    public static final int BOTTOM_RIGHT = 9;

    /**
     * Each side maps to a single key.
     */
    public static Integer[] topIds = {TOP};
    public static Integer[] bottomIds = {BOTTOM};
    public static Integer[] leftIds = {LEFT};
    public static Integer[] rightIds = {RIGHT};
    public static Integer[] centerIds = {CENTER};
    public static Integer[] cornerIds = {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
    /**
     * fullIds covers the four sides, not the corners.
     */
    public static Integer[] fullIds = {TOP, BOTTOM, LEFT, RIGHT};
    /**
     * roundIds holds the same keys as cornerIds but is a separate array.
     */
    public static Integer[] roundIds = {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
}
