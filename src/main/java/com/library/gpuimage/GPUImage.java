package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

/**
 * Applies a filter to a picture, or to the frames of a camera preview. Without OpenGL it renders
 * on the CPU: the picture's ARGB pixels go through the filter's {@link GPUImageFilter#filterPixels}.
 * A rendered camera frame reaches a pending {@link #takePicture} callback.
 */
public class GPUImage {
    public enum ScaleType {CENTER_INSIDE}

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * setFilter accepts null, which renders the picture unfiltered.
     */
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    /**
     * Degrees passed to Matrix.postRotate, applied before the flips.
     */
    private int frameRotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private PictureCallback pictureCallback;

    public GPUImage(Context context) {
    }

    /**
     * GL only: the view would get this image's renderer. Without GL there is none to give it.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * Takes the camera's preview frames (NV21), turned by degrees and flipped as asked, as this
     * image's input, and starts the preview.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Under the lock because preview frames arrive through the camera callback while a render
        // reads them.
        synchronized (this) {
            // A frame of the old size must never be read with the new width and height.
            frame = null;
            frameWidth = size.width;
            frameHeight = size.height;
            frameRotation = degrees;
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                synchronized (GPUImage.this) {
                    // Keeps the camera's array itself; only the latest frame is held.
                    frame = data;
                }
                // Renders only if a picture callback is waiting.
                requestRender();
            }
        });
        camera.startPreview();
    }

    /**
     * The next rendered frame (or the image, without a camera), filtered, goes to the callback once.
     */
    public void takePicture(PictureCallback callback) {
        synchronized (this) {
            // A second call before a render replaces the first callback, which is then never
            // called.
            pictureCallback = callback;
        }
    }

    /**
     * Renders the current input; a pending picture callback receives the result. Without a frame
     * or an image yet, the callback waits for the next frame.
     */
    public void requestRender() {
        PictureCallback callback;
        Bitmap source;
        synchronized (this) {
            callback = pictureCallback;
            // A frame is converted only when someone is waiting for it.
            source = callback == null ? null : currentInput();
            if (source == null) {
                return;
            }
            // Cleared under the lock so that one render delivers it exactly once.
            pictureCallback = null;
        }
        // Filtered outside the lock; the callback runs on whichever thread called requestRender,
        // which for preview frames is the camera callback's.
        callback.onPictureTaken(getBitmapWithFilterApplied(source, filter));
    }

    /**
     * Drops the image and the last camera frame.
     */
    public void deleteImage() {
        synchronized (this) {
            image = null;
            frame = null;
        }
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : getBitmapWithFilterApplied(image, filter);
    }

    /**
     * A new mutable ARGB copy of the bitmap with the filter applied; the bitmap itself is unchanged.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000 x 3000 picture takes 48 MB here, plus the result.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filter != null) {
            filter.filterPixels(pixels, width, height);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private Bitmap currentInput() {
        // NV21 holds width*height luma bytes plus half as many chroma bytes, so 640 x 480 needs
        // 460800; a shorter frame falls back to the image.
        if (frame == null || frame.length < frameWidth * frameHeight * 3 / 2) {
            return image;
        }
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(frame, frameWidth, frameHeight), frameWidth, frameHeight,
                Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(frameRotation);
        // createBitmap sizes the output to the turned picture, so at 90 degrees width and height
        // swap.
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, frameWidth, frameHeight, matrix, false);
    }

    private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The chroma plane follows the luma; one chroma row serves two pixel rows.
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                float luma = (nv21[y * width + x] & 0xff) - 16;
                // NV21 puts V before U; one pair serves two neighbouring pixels.
                float v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                float u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                // Limited-range luma, where 16..235 scales to 0..255.
                luma = Math.max(0, 1.164f * luma);
                // mix(0, c, 1) only rounds and clamps to 0..255.
                argb[y * width + x] = 0xff000000 | (GPUImageFilter.mix(0, luma + 1.596f * v, 1) << 16)
                        | (GPUImageFilter.mix(0, luma - 0.813f * v - 0.391f * u, 1) << 8)
                        | GPUImageFilter.mix(0, luma + 2.018f * u, 1);
            }
        }
        return argb;
    }
}
