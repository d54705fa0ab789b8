package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.module.AppApplication;

/**
 * The camera's settings, kept in the app's preferences: camera id, flash, preview ratio, timer,
 * shutter sound, front mirror, capture quality and the filtered (GPU) preview. The lock-screen
 * mode and the screen's ratio hold for the running screen only.
 */
public class CameraConfig {

    private static final String PREFS = "camera_config";
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_FLASH = "flash_index";
    private static final String KEY_SIZE_MODE = "size_mode";
    private static final String KEY_TIMER = "timer_mode";
    private static final String KEY_SHUTTER_SOUND = "shutter_sound";
    private static final String KEY_MIRROR = "mirror";
    private static final String KEY_QUALITY = "capture_quality";
    private static final String KEY_GPU = "gpu_enabled";

    /**
     * Kept in memory only, never saved; volatile so every thread sees the latest value.
     */
    private static volatile boolean secureMode;
    private static volatile float screenRatio;

    public static class FlashModes {
        /**
         * The saved flash setting is an index into this array, so reordering it changes what saved
         * settings mean.
         */
        public static final String[] KEYS = {
                Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO,
                Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_TORCH,
        };
        public static final ControlItems.Item[] ITEMS = ControlItems.FLASH_MODES;
    }

    private static SharedPreferences prefs() {
        // The prefs are looked up on each call. apply writes to disk later, but later reads see
        // the new value at once.
        return AppApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getCameraId() {
        return prefs().getInt(KEY_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static void setCameraId(int id) {
        prefs().edit().putInt(KEY_CAMERA_ID, id).apply();
    }

    /**
     * Index into FlashModes.KEYS.
     */
    public static int getFlashIndex() {
        // The stored index is returned without a range check against KEYS.
        return prefs().getInt(KEY_FLASH, 0);
    }

    /**
     * Takes an index into FlashModes.KEYS, the same kind of value getFlashIndex returns.
     */
    public static void setFlashMode(int index) {
        prefs().edit().putInt(KEY_FLASH, index).apply();
    }

    /**
     * 0 for 3:4, 1 for 1:1, 2 for the full screen.
     */
    public static int getSizeMode() {
        return prefs().getInt(KEY_SIZE_MODE, 0);
    }

    public static void setSizeMode(int mode) {
        prefs().edit().putInt(KEY_SIZE_MODE, mode).apply();
    }

    /**
     * Value of one of ControlItems.TIMER_MODES.
     */
    public static int getTimerMode() {
        // Defaults to the value of ControlItems.TIMER_OFF.
        return prefs().getInt(KEY_TIMER, ControlItems.TIMER_OFF.getValue());
    }

    public static void setTimerMode(int mode) {
        prefs().edit().putInt(KEY_TIMER, mode).apply();
    }

    public static boolean isShutterSoundOn() {
        return prefs().getBoolean(KEY_SHUTTER_SOUND, true);
    }

    public static void setShutterSoundOn(boolean on) {
        prefs().edit().putBoolean(KEY_SHUTTER_SOUND, on).apply();
    }

    /**
     * Whether front-camera photos are mirrored like the preview.
     */
    public static boolean shouldMirror() {
        return prefs().getBoolean(KEY_MIRROR, true);
    }

    /**
     * JPEG quality of a capture, 0 to 100.
     */
    public static int getCaptureQuality() {
        // Defaults to 95 when nothing is stored.
        return prefs().getInt(KEY_QUALITY, 95);
    }

    /**
     * Whether the preview may go through the filters (needs OpenGL ES 2).
     */
    public static boolean isGpuEnabled() {
        return prefs().getBoolean(KEY_GPU, true);
    }

    /**
     * Set when the camera runs over the lock screen: the album is then out of reach.
     */
    public static void setSecureMode(boolean secure) {
        secureMode = secure;
    }

    public static boolean isExternalCapture() {
        return secureMode;
    }

    /**
     * The screen's width over its height.
     */
    public static void setScreenRatio(float ratio) {
        screenRatio = ratio;
    }

    /**
     * The preview's long side over its short side: the screen's, so that the full-screen preview
     * fills it; 4:3 before the screen is known.
     */
    public static float getAspectRatio() {
        // A screen of 1080 x 1920 gives a ratio of 0.5625 and returns 1.778. While the ratio is
        // still 0, this returns 4:3.
        return screenRatio > 0 ? 1f / screenRatio : 4f / 3f;
    }
}
