package unnamed;

/**
 * The camera panel's buttons and their modes. An item's type names the button (what a click on it
 * does), its value the mode chosen, and its level the picture of the button's level-list drawable.
 */
public class ControlItems {

    public static final Item CLOSE = new Item(0, 0);
    /**
     * In each mode array, an item's value equals its position, e.g. SIZE_MODES[2] has value 2.
     */
    public static final Item[] SIZE_MODES = {new Item(1, 0), new Item(1, 1), new Item(1, 2)};
    public static final Item ROTATE_CAMERA = new Item(2, 0);
    /**
     * Off, auto, on, torch: the order of CameraConfig.FlashModes.KEYS.
     */
    public static final Item[] FLASH_MODES = {new Item(3, 0), new Item(3, 1), new Item(3, 2), new Item(3, 3)};
    public static final Item TIMER_OFF = new Item(4, 0);
    public static final Item TIMER_3S = new Item(4, 1);
    public static final Item TIMER_5S = new Item(4, 2);
    public static final Item TIMER_10S = new Item(4, 3);
    public static final Item[] TIMER_MODES = {TIMER_OFF, TIMER_3S, TIMER_5S, TIMER_10S};
    public static final Item SETTING = new Item(5, 0);
    public static final Item FILTER = new Item(6, 0);
    public static final Item TAKE_PHOTO = new Item(7, 0);
    public static final Item ALBUM = new Item(8, 0);

    public static class Item {
        private final int type;
        private final int value;

        /**
         * Item has no equals, so compare items by type and value, or by identity with these
         * constants.
         */
        Item(int type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * The level equals the value, so a button's drawable levels must follow its modes' order.
         */
        public int getLevel() {
            return value;
        }
    }
}
