/*
 * Each method builds an event named by a fixed string through EventTracker2.event, adds at most
 * two string parameters and sends it at once; the methods share no state and need no call order.
 * Before SnailStaticsAPI is initialised, send() drops the event, so calls made then report
 * nothing. Method names and event names do not always match, so the string, not the method, is
 * what shows in the data.
 */
package unnamed;

/**
 * Events of the editor, preview, settings and home screens, one method each, through
 * EventTracker2 (parameters as eb_key1, eb_key2).
 */
public class DetailStatTracker {

    // Picture editor tools

    public static void logAdjust(String item) {
        // The caller's string goes unchanged as eb_key1; every String-argument method below does
        // the same.
        EventTracker2.event("adjust_c").put("eb_key1", item).send();
    }

    public static void logBlur(String mode) {
        EventTracker2.event("blur_c").put("eb_key1", mode).send();
    }

    public static void logBody(String item) {
        EventTracker2.event("body_c").put("eb_key1", item).send();
    }

    /**
     * trackRotate() with no argument sends edit_rotate_c; this one sends rotate_c with a
     * direction.
     */
    public static void trackRotate(String direction) {
        EventTracker2.event("rotate_c").put("eb_key1", direction).send();
    }

    public static void trackAngleAdjust() {
        EventTracker2.event("rotate_angle_o").send();
    }

    public static void trackCropRatio(String ratio) {
        EventTracker2.event("crop_c").put("eb_key1", ratio).send();
    }

    public static void trackContrastTouch(String name) {
        EventTracker2.event("contrast_c").put("eb_key1", name).send();
    }

    public static void trackPackageShow(String name) {
        EventTracker2.event("sticker_package_s").put("eb_key1", name).send();
    }

    // Picture editor bars: opened, closed by confirming (enter) or cancelling (exit), saved

    public static void trackAdjust() {
        EventTracker2.event("edit_adjust_c").send();
    }

    public static void trackCrop() {
        EventTracker2.event("edit_crop_c").send();
    }

    public static void trackFilter() {
        EventTracker2.event("edit_filter_c").send();
    }

    public static void trackRotate() {
        EventTracker2.event("edit_rotate_c").send();
    }

    public static void trackSticker() {
        EventTracker2.event("edit_sticker_c").send();
    }

    public static void trackText() {
        EventTracker2.event("edit_text_c").send();
    }

    public static void trackBeauty() {
        // Sends edit_body_c, the body name also used by logBody (body_c) and onBeautyClick
        // (home_body_c).
        EventTracker2.event("edit_body_c").send();
    }

    public static void trackBlur() {
        EventTracker2.event("edit_blur_c").send();
    }

    public static void trackMosaic() {
        EventTracker2.event("edit_mosaic_c").send();
    }

    /**
     * Enter and exit carry the same bar value in eb_key1 and differ only in event name.
     */
    public static void trackBarEnter(String bar) {
        EventTracker2.event("edit_bar_enter_c").put("eb_key1", bar).send();
    }

    public static void trackBarExit(String bar) {
        EventTracker2.event("edit_bar_exit_c").put("eb_key1", bar).send();
    }

    public static void trackSave() {
        EventTracker2.event("edit_save_c").send();
    }

    // Guides shown

    public static void trackBodyGuide(String item) {
        // All three guide methods send guide_s: eb_key1 tells the guides apart ("body", "edit",
        // "camera_filter") and eb_key2 holds the item.
        EventTracker2.event("guide_s").put("eb_key1", "body").put("eb_key2", item).send();
    }

    public static void trackEditGuide(String item) {
        EventTracker2.event("guide_s").put("eb_key1", "edit").put("eb_key2", item).send();
    }

    public static void trackCameraFilterGuide() {
        // No eb_key2 here: this guide takes no item.
        EventTracker2.event("guide_s").put("eb_key1", "camera_filter").send();
    }

    // Picture preview

    public static void trackPreviewCamera() {
        EventTracker2.event("preview_camera_c").send();
    }

    public static void trackPreviewShare() {
        EventTracker2.event("preview_share_c").send();
    }

    public static void trackPreviewEdit() {
        EventTracker2.event("preview_edit_c").send();
    }

    public static void trackPreviewDelete() {
        EventTracker2.event("preview_delete_c").send();
    }

    // Camera: the taken picture's share, edit and delete

    public static void trackShareClick() {
        // These send camera_finish_* names, unlike the preview_* events above for the same
        // actions.
        EventTracker2.event("camera_finish_share_c").send();
    }

    public static void trackEditClick() {
        EventTracker2.event("camera_finish_edit_c").send();
    }

    public static void trackDeleteClick() {
        EventTracker2.event("camera_finish_delete_c").send();
    }

    // Settings

    public static void trackDefaultCamera(boolean isDefault) {
        // The boolean becomes a string: true gives "on", false gives "off".
        EventTracker2.event("setting_default_camera_c").put("eb_key1", isDefault ? "on" : "off").send();
    }

    public static void trackContactUs() {
        EventTracker2.event("setting_contact_c").send();
    }

    public static void trackShutterSound(boolean on) {
        EventTracker2.event("setting_shutter_sound_c").put("eb_key1", on ? "on" : "off").send();
    }

    // Home screen

    public static void onSettingsClick() {
        EventTracker2.event("home_setting_c").send();
    }

    public static void onCameraClick() {
        EventTracker2.event("home_camera_c").send();
    }

    public static void onGalleryClick() {
        // The gallery button reports home_edit_c, not a gallery name.
        EventTracker2.event("home_edit_c").send();
    }

    public static void onVideoClick() {
        EventTracker2.event("home_video_c").send();
    }

    public static void onBeautyClick() {
        EventTracker2.event("home_body_c").send();
    }

    public static void onFilterClick() {
        EventTracker2.event("home_filter_c").send();
    }

    public static void onShopClick() {
        // Like every home screen event, a bare event with no parameters.
        EventTracker2.event("home_store_c").send();
    }
}
