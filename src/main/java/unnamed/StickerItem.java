package unnamed;

import android.graphics.Bitmap;

/**
 * A picture item: the sticker bitmap, the file (pack) name it came from and its index there.
 */
public class StickerItem extends AdditiveItem {
    private final Bitmap bitmap;
    private String fileName;
    private int key;

    /**
     * Without a pack, fileName stays null and key stays 0.
     */
    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public StickerItem(Bitmap bitmap, String fileName, int key) {
        this(bitmap);
        this.fileName = fileName;
        this.key = key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFileName() {
        return fileName;
    }

    public int getKey() {
        return key;
    }

    @Override
    public int getContentWidth() {
        // The content size is the bitmap's pixel size, so the bitmap must not be null.
        return bitmap.getWidth();
    }

    @Override
    public int getContentHeight() {
        return bitmap.getHeight();
    }
}
