package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.module.AppApplication;

import java.io.File;

/**
 * What the device offers the camera (cameras, their facing, OpenGL ES) and the registration of a
 * saved photo in the media store.
 */
public class CameraDeviceHelper {

    /**
     * Number of cameras on the device.
     */
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Whether id names a camera of the device whose description can be read.
     */
    public static boolean isCameraAvailable(int id) {
        // The range check comes first; getCameraInfo signals an unreadable camera with a
        // RuntimeException, which maps to false.
        if (id < 0 || id >= getCameraCount()) {
            return false;
        }
        try {
            // The info is thrown away; only whether the read succeeds matters here.
            Camera.getCameraInfo(id, new Camera.CameraInfo());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Whether the camera id faces the user; false for an unknown id.
     */
    public static boolean isFrontFacing(int id) {
        // The availability check keeps the second read below from throwing for an unknown id.
        if (!isCameraAvailable(id)) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Whether the device runs OpenGL ES 2.0 or later, which the filtered preview needs.
     */
    public static boolean isGpuSupported() {
        ActivityManager am = (ActivityManager) AppApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or configuration gives false.
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // The major version sits in the high 16 bits and the minor in the low 16, so 3.1 is
        // 0x30001 and passes.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Whether the preview reaches the filters as an external (OES) texture through a
     * SurfaceTexture, which every system since Honeycomb offers.
     */
    public static boolean isOesRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Registers a saved image file in the media store, with its time, place (may be null),
     * orientation and size. Returns its content uri, or null when the store refuses it.
     */
    public static Uri insertImage(Context context, File file, String mimeType, long dateTaken,
                                  Location location, int orientation, int width, int height) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        // The title drops only the last extension: "a.b.jpg" becomes "a.b". A name starting with
        // its only dot, such as ".jpg", stays whole.
        values.put(MediaStore.Images.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // DATE_ADDED and DATE_MODIFIED take seconds, while DATE_TAKEN takes milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        // For a missing file, lastModified is 0, so this stores 0.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        try {
            // insert may itself return null. A RuntimeException such as a SecurityException also
            // ends in null.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
