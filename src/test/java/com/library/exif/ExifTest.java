/*
 * Checks ExifWriter and ExifHelper against the platform's ExifInterface. A 30x20 red bitmap is
 * written as JPEG with chosen tags, then read back by ExifInterface and decoded by BitmapFactory
 * to show that the tags land and the image survives. The orientation test saves each orientation
 * value into a copy of an untagged JPEG through ExifInterface and expects readOrientation to give
 * the turn in degrees. NATIVE graphics mode makes the bitmap encode and decode real.
 */
package com.library.exif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The saved photo's EXIF as other readers see it, and the captured JPEG's orientation as the camera turns it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifTest {
    /**
     * Gives each test its own files, removed afterwards, for ExifInterface to save into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every picture goes through the writer's write, so the tags added beforehand are what end up
     * in the bytes.
     */
    private static byte[] jpeg(ExifWriter writer) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(bitmap, out);
        return out.toByteArray();
    }

    @Test
    public void writtenTagsReadBackAndThePictureStillDecodes() throws Exception {
        ExifWriter writer = new ExifWriter();
        writer.addTag(writer.createTag(ExifWriter.TAG_IMAGE_WIDTH, 30));
        writer.addTag(writer.createTag(ExifWriter.TAG_IMAGE_LENGTH, 20));
        writer.addTag(writer.createTag(ExifWriter.TAG_DATETIME, "2026:12:14 10:20:30"));
        writer.addTag(writer.createTag(ExifWriter.TAG_SOFTWARE, "old"));
        // Three software tags are added and the read-back expects the second, so a later tag
        // replaces an earlier one and a null value replaces nothing.
        writer.addTag(writer.createTag(ExifWriter.TAG_SOFTWARE, "com.module.AppApplication"));
        writer.addTag(writer.createTag(ExifWriter.TAG_SOFTWARE, null));
        byte[] data = jpeg(writer);

        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
        assertEquals(30, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(20, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        assertEquals("2026:12:14 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("com.module.AppApplication", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(30, decoded.getWidth());
        // The centre pixel must still be nearly pure red, with red above 240 and green below 16,
        // leaving room for JPEG loss.
        int pixel = decoded.getPixel(15, 10);
        assertEquals(true, Color.red(pixel) > 240 && Color.green(pixel) < 16);
    }

    @Test
    public void orientationTagGivesTheTurnToUpright() throws Exception {
        byte[] plain = jpeg(new ExifWriter());
        assertEquals(0, ExifHelper.readOrientation(plain));
        // Bytes that are not a JPEG at all give 0 instead of an exception.
        assertEquals(0, ExifHelper.readOrientation(new byte[]{1, 2, 3}));
        // A mirrored orientation has no rotation and maps to 0, like an untagged picture.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            File file = folder.newFile();
            // Each case starts from a fresh copy of the untagged JPEG, so one case's tag cannot
            // carry into the next.
            Files.write(file.toPath(), plain);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], ExifHelper.readOrientation(Files.readAllBytes(file.toPath())));
        }
    }
}
