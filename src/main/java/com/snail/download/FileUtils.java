/*
 * Static helpers the download task uses to create, remove and rename files in a directory and to
 * check that a finished download is a readable zip archive. createFile is synchronized; the others
 * work directly on java.io.File without locking.
 */
package com.snail.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * description 文件操作类 (创建、删除、移动、验证)
 */
public class FileUtils {
    // 路径非法字符
    private static String[] INVALID_CHARS = {"/", "\\", "*", "?", "<", ">", "\"", "|"};

    public static String getZipDir(Context context) {
        // Joins with a literal slash, giving the app files directory followed by /zips; the
        // directory is not created here.
        return context.getFilesDir() + "/zips";
    }

    public static String stripExtension(String fileName) {
        // Only the last dot counts: "a.b.zip" gives "a.b", and a name without a dot is returned
        // whole.
        int index = fileName.lastIndexOf(".");
        return index == -1 ? fileName : fileName.substring(0, index);
    }

    public static String getTempName(String fileName) {
        // Names differing only in extension share one temp name, e.g. "pack.zip" and "pack.rar"
        // both give "pack.temp".
        return stripExtension(fileName) + ".temp";
    }

    /**
     * 移动文件
     *
     * @param dir
     * @param fromName 被移动文件名
     * @param toName   移动到文件名
     * @return
     */
    public static boolean moveFile(String dir, String fromName, String toName) {
        boolean isMoved = false;
        // Returns false without touching disk when the names are equal, the source is missing or
        // the target exists, so an existing file is never overwritten.
        if (!TextUtils.equals(fromName, toName)) {
            File fromFile = new File(dir + File.separator + fromName);
            File toFile = new File(dir + File.separator + toName);
            if (fromFile.exists() && !toFile.exists()) {
                if (fromFile.renameTo(toFile)) {
                    isMoved = true;
                }
            }
        }
        return isMoved;
    }

    /**
     * 文件是否存在
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public static boolean fileExists(String dirName, String fileName) {
        File file = new File(dirName, fileName);
        return file.exists();
    }

    /**
     * 创建文件
     *
     * @param filePath
     * @param fileName
     * @return
     */
    public static synchronized boolean createFile(String filePath, String fileName) {
        boolean createOK = false;
        try {
            File dir = new File(filePath);
            boolean exists = false;
            if (!dir.exists()) {
                exists = dir.mkdirs();
            } else {
                exists = true;
            }

            if (exists) {
                File targetFile = new File(dir, fileName);
                // An existing file counts as success and is kept rather than recreated; an
                // IOException gives false.
                if (targetFile.exists() || targetFile.createNewFile()) {
                    createOK = true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return createOK;
    }

    /**
     * 删除文件
     *
     * @param dir
     * @param fileName
     */
    public static void deleteFile(String dir, String fileName) {
        File targetFile = new File(dir, fileName);
        if (targetFile.exists()) {
            // The result of delete is ignored, so a failed delete goes unreported.
            targetFile.delete();
        }
    }

    private static boolean hasZipExtension(String fileName) {
        int index = fileName.lastIndexOf(".");
        // Case-sensitive: "data.zip" matches but "data.ZIP" does not.
        return index == -1 ? false : TextUtils.equals(fileName.substring(index, fileName.length()), ".zip");
    }

    public static boolean isArchiveValid(String dir, String fileName, String objectName) {
        // The extension comes from objectName but the file checked is fileName, so a temp file can
        // be judged by its final name; non-zip names always pass.
        return hasZipExtension(objectName) ? verifyZip(new File(dir, fileName)) : true;
    }

    public static boolean isFileValid(String dir, String fileName) {
        return isArchiveValid(dir, fileName, fileName);
    }

    private static boolean verifyZip(File file) {
        ZipFile zip = null;
        ZipInputStream stream = null;
        try {
            zip = new ZipFile(file);
            stream = new ZipInputStream(new FileInputStream(file));
            // An archive with no entry is rejected.
            ZipEntry entry = stream.getNextEntry();
            if (entry == null) {
                return false;
            }

            // 逐个读取条目，损坏的压缩包会抛出异常
            while (entry != null) {
                zip.getInputStream(entry);
                entry.getCrc();
                entry.getCompressedSize();
                entry.getName();
                entry = stream.getNextEntry();
            }
            return true;
        } catch (ZipException ze) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // A return in finally overrides the try's result, so a failure to close turns a valid
            // archive into false.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    return false;
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

}
