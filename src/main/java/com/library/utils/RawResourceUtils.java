package com.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a raw resource (a bundled resource pack) out to a file.
 */
public class RawResourceUtils {

    /**
     * Writes the raw resource to path through a temporary file, so a failed copy leaves no partial
     * file under the final name. Returns false when it cannot be written.
     */
    public static boolean copyToFile(Context context, int rawId, String path) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        // The path must have a parent folder, as getParentFile() is null for a bare name; a failed
        // mkdirs shows up as the open below failing.
        target.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        // False when the rename fails; the .tmp file then stays on disk.
        return temp.renameTo(target);
    }
}
