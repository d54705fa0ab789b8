package com.snail.utilsdk;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Whole-file text storage: one string per file, in UTF-8, or Base64 of it when encoded is true
 * (the same flag must be given to read it back).
 */
public class FileStore {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Replaces the file's content, creating the directory when needed. Returns false on an I/O
     * error.
     */
    public static boolean writeFile(String dir, String name, String content, boolean encoded) {
        File folder = new File(dir);
        // exists() is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // Null content writes an empty file, which reads back as "" rather than null.
        byte[] data = content == null ? new byte[0] : content.getBytes(UTF_8);
        if (encoded) {
            // NO_WRAP leaves no line breaks, so the file is a single Base64 line.
            data = Base64.encode(data, Base64.NO_WRAP);
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file on open, so a write that fails part way leaves
            // the old content gone.
            out = new FileOutputStream(new File(folder, name));
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The file's content, or null when it does not exist or cannot be read or decoded.
     */
    public static String readFile(String dir, String name, boolean encoded) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            if (encoded) {
                // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
                // null.
                data = Base64.decode(data, Base64.NO_WRAP);
            }
            // Bytes that are not valid UTF-8 become replacement characters, not an error.
            return new String(data, UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
