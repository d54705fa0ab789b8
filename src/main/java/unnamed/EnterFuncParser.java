package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.module.AppApplication;
import com.module.edit.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A template pack: besides the title and previews of every pack, its icon, the number of photos it
 * takes (integer "count"), the output size (integers "width", "height"), the photo cells as one
 * string "points" of comma-separated numbers in the template's own units (-1 starts a polygon, then
 * x,y pairs) with their scales (strings "scale_x", "scale_y"), and the frame picture drawn over the
 * photos (drawable "frame", turned by integer "degree").
 */
public class EnterFuncParser extends Plugin {
    private int iconId;
    private int count;
    private int width;
    private int height;
    private Double[] points;
    private float scaleX;
    private float scaleY;
    private int degree;
    private int frameId;

    public EnterFuncParser(String path) {
        super(path);
        loadFilters();
    }

    @Override
    protected void loadFilters() {
        super.loadFilters();
        // A pack that failed to load keeps every field at zero or null, so isReady stays false.
        if (!super.isReady()) {
            return;
        }
        iconId = ResourceUtils.getResourceId(getResources(), "icon", "drawable", getKey());
        frameId = ResourceUtils.getResourceId(getResources(), "frame", "drawable", getKey());
        count = ResourceUtils.getIntegerResource(getResources(), "count", getKey());
        width = ResourceUtils.getIntegerResource(getResources(), "width", getKey());
        height = ResourceUtils.getIntegerResource(getResources(), "height", getKey());
        degree = ResourceUtils.getIntegerResource(getResources(), "degree", getKey());
        // With no photos the strings are not read: points stays null and isReady answers false.
        if (count <= 0) {
            return;
        }
        // A bad number (NumberFormatException) leaves points null, so the pack is not ready.
        // Scales parsed before the failure are kept.
        try {
            scaleX = Float.parseFloat(ResourceUtils.getStringResource(getResources(), "scale_x", getKey()));
            scaleY = Float.parseFloat(ResourceUtils.getStringResource(getResources(), "scale_y", getKey()));
            String[] values = ResourceUtils.getStringResource(getResources(), "points", getKey()).split(",");
            // Example: "-1, 0,0, 100,0, 100,100" gives -1.0, 0.0, 0.0, 100.0, 0.0, 100.0, 100.0,
            // which is one polygon of three corners. Spaces are trimmed.
            Double[] parsed = new Double[values.length];
            for (int i = 0; i < values.length; i++) {
                parsed[i] = Double.valueOf(values[i].trim());
            }
            points = parsed;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Scales and degree are not checked, so zero there still counts as ready.
        return super.isReady() && iconId != 0 && frameId != 0 && count > 0 && width > 0 && height > 0
                && points != null;
    }

    public int getIconId() {
        return iconId;
    }

    /** The number of photos the template takes. */
    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Double[] getPoints() {
        return points;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getDegree() {
        return degree;
    }

    /**
     * The frame picture as a PNG file in the app's cache (written from the pack on first use), or
     * null when it cannot be written.
     */
    public Uri getUri() {
        Context context = AppApplication.getAppContext();
        // Named by key and version, so a new pack version writes a new file instead of reusing the
        // old frame.
        File file = new File(context.getCacheDir(), "template_" + getKey() + "_" + getVersion() + ".png");
        if (!file.exists()) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), frameId);
            if (frame == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality argument is ignored for PNG, which is lossless.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return Uri.fromFile(file);
    }
}
