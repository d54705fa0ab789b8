package com.library.exif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Writes a bitmap as a JPEG whose EXIF block (APP1, first image directory) holds the added tags.
 * Tag names and numbers are EXIF's own.
 */
public class ExifWriter {

    public static final int TAG_IMAGE_WIDTH = 0x0100;
    public static final int TAG_IMAGE_LENGTH = 0x0101;
    public static final int TAG_SOFTWARE = 0x0131;
    public static final int TAG_DATETIME = 0x0132;

    private static final int TYPE_ASCII = 2;
    private static final int TYPE_LONG = 4;

    /**
     * At most one tag per number; addTag keeps it that way.
     */
    private final List<ExifTag> tags = new ArrayList<>();

    public ExifTag createTag(int tag, Object value) {
        return new ExifTag(tag, value);
    }

    /**
     * Adds the tag, replacing one with the same number; a tag without a value is left out.
     */
    public void addTag(ExifTag tag) {
        if (tag == null || tag.getValue() == null) {
            return;
        }
        // Walks backwards so that a removal does not skip the next entry.
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).getTag() == tag.getTag()) {
                tags.remove(i);
            }
        }
        tags.add(tag);
    }

    /**
     * Compresses the bitmap to a JPEG at full quality and writes it, with the EXIF block right
     * after the start marker, to out.
     */
    public void write(Bitmap bitmap, OutputStream out) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg)) {
            throw new IOException("JPEG encoding failed");
        }
        byte[] data = jpeg.toByteArray();
        // The EXIF block goes after the first two bytes, so they must be the start-of-image marker
        // FF D8.
        if (data.length < 2 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG");
        }
        byte[] app1 = buildApp1();
        // APP1 goes right after the start marker, ahead of every segment the encoder wrote.
        out.write(data, 0, 2);
        out.write(app1);
        out.write(data, 2, data.length - 2);
    }

    private byte[] buildApp1() throws IOException {
        List<ExifTag> sorted = new ArrayList<>(tags);
        // Entries go in ascending tag order, as a TIFF directory requires.
        Collections.sort(sorted, new Comparator<ExifTag>() {
            @Override
            public int compare(ExifTag a, ExifTag b) {
                return a.getTag() - b.getTag();
            }
        });
        // TIFF, big-endian: header (8), entry count (2), entries (12 each), next directory (4),
        // then the texts that do not fit in an entry.
        int dataOffset = 8 + 2 + 12 * sorted.size() + 4;
        // Offsets count from the TIFF header ('MM'), not from "Exif": with three tags, texts start
        // at 8 + 2 + 36 + 4 = 50.
        ByteArrayOutputStream ifd = new ByteArrayOutputStream();
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        writeShort(ifd, sorted.size());
        for (ExifTag tag : sorted) {
            writeShort(ifd, tag.getTag());
            Object value = tag.getValue();
            if (value instanceof Number) {
                writeShort(ifd, TYPE_LONG);
                writeInt(ifd, 1);
                // One LONG, held in the entry's own four bytes.
                writeInt(ifd, ((Number) value).intValue());
            } else {
                // The closing NUL counts in the length; characters outside ASCII become '?'.
                byte[] text = (value + "\0").getBytes(StandardCharsets.US_ASCII);
                writeShort(ifd, TYPE_ASCII);
                writeInt(ifd, text.length);
                // Up to four bytes fit in the value field itself, padded with zeros; "abc" plus
                // its NUL is exactly four.
                if (text.length <= 4) {
                    ifd.write(text);
                    ifd.write(new byte[4 - text.length]);
                } else {
                    // Longer texts go after the directory, at their offset from the TIFF header.
                    writeInt(ifd, dataOffset + extra.size());
                    extra.write(text);
                    // Keeps every following text on an even offset, as TIFF requires of value
                    // offsets.
                    if (extra.size() % 2 != 0) {
                        extra.write(0);
                    }
                }
            }
        }
        // Zero: no further image directory follows.
        writeInt(ifd, 0);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // "Exif" and two zero bytes, then the TIFF header: big-endian "MM", 42, first directory at
        // offset 8.
        body.write(new byte[]{'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 0x2A, 0, 0, 0, 8});
        ifd.writeTo(body);
        extra.writeTo(body);

        ByteArrayOutputStream app1 = new ByteArrayOutputStream();
        app1.write(0xFF);
        app1.write(0xE1);
        // The segment length counts its own two bytes and the body, but not the FF E1 marker.
        writeShort(app1, body.size() + 2);
        body.writeTo(app1);
        return app1.toByteArray();
    }

    /**
     * Big-endian; only the low 16 bits of v are written.
     */
    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, (v >> 16) & 0xFFFF);
        writeShort(out, v & 0xFFFF);
    }
}
