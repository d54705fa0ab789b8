/*
 * Each method sends one analytics event for a control-panel action through EventTracker2, with the
 * given strings filled into numbered eb_key slots. Nothing is kept between calls.
 */
package unnamed;

/**
 * Events of the camera's control panel.
 */
public class CameraStats {

    public static void logSwitchCamera(String facing) {
        EventTracker2.event("camera_switch_c").put("eb_key1", facing).send();
    }

    /**
     * The five values go to eb_key1 to eb_key5 in parameter order, so a caller must pass them as
     * filter, facing, size, flash, timer.
     */
    public static void logTakePhoto(String filter, String facing, String size, String flash, String timer) {
        EventTracker2.event("camera_take_c")
                .put("eb_key1", filter)
                .put("eb_key2", facing)
                .put("eb_key3", size)
                .put("eb_key4", flash)
                .put("eb_key5", timer)
                .send();
    }

    public static void logOpenAlbum() {
        EventTracker2.event("camera_album_c").send();
    }

    public static void logFlashMode(String mode) {
        EventTracker2.event("camera_flash_c").put("eb_key1", mode).send();
    }

    public static void logSizeMode(String size) {
        EventTracker2.event("camera_size_c").put("eb_key1", size).send();
    }
}
