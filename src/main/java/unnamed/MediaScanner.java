/*
 * Every public read goes through query. query runs one ContentResolver query on the external files
 * table with a fixed projection and a newest-first order, and turns each row into a MediaBean
 * through readBean. scanAlbums also passes a map, so the same pass groups rows by bucket id; the
 * other reads pass null. Reads give an empty list for a null context. Because exceptions are
 * caught and printed, they return whatever rows were read before a failure.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.module.edit.bean.MediaBean;
import com.module.edit.bean.MediaFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads photos, videos and albums from the system media store, newest first, and deletes media.
 */
public class MediaScanner {

    /**
     * One table holds both images and videos, and the MEDIA_TYPE selections below narrow it.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;
    private static final String IMAGES = MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    /**
     * The parentheses keep the OR together when queryMedia appends an AND clause.
     */
    private static final String IMAGES_AND_VIDEOS = "(" + IMAGES + " OR " + MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
    /**
     * Order matters here: readBean reads columns 0 to 8 by index, and query reads bucket_id at 9
     * and bucket_display_name at 10.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MEDIA_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, "orientation", "duration", "bucket_id", "bucket_display_name"};
    /**
     * _ID breaks ties between rows added in the same second, because date_added counts whole
     * seconds.
     */
    private static final String ORDER = MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns._ID + " DESC";

    /**
     * Photos and videos in the folder (all of them for a null folder), newest first.
     */
    public static List<MediaBean> queryMedia(Context context, String folder) {
        if (TextUtils.isEmpty(folder)) {
            return query(context, IMAGES_AND_VIDEOS, null, null);
        }
        // This matches paths below the folder. For folder /sdcard/DCIM the pattern is
        // /sdcard/DCIM/%, and since % spans slashes, files in its subfolders match too.
        return query(context, IMAGES_AND_VIDEOS + " AND " + MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{new File(folder, "%").getPath()}, null);
    }

    /**
     * Photos of the album (all photos for an empty album id), newest first.
     */
    public static List<MediaBean> scanPhotos(Context context, String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return query(context, IMAGES, null, null);
        }
        // The album id is bound as an argument rather than joined into the selection text.
        return query(context, IMAGES + " AND bucket_id=?", new String[]{albumId}, null);
    }

    public static List<MediaBean> scanPhotosInAlbum(Context context, String albumId) {
        return scanPhotos(context, albumId);
    }

    /**
     * One entry per photo folder: the newest photo as cover, the folder's name, its photo count as
     * position and its bucket id as album.
     */
    public static List<MediaFileInfo> scanAlbums(Context context) {
        Map<String, MediaFileInfo> albums = new LinkedHashMap<>();
        // The bean list this returns is dropped; only the map filled during the pass is kept.
        // LinkedHashMap keeps albums in the order their first row arrives, so the album with the
        // newest photo comes first.
        query(context, IMAGES, null, albums);
        return new ArrayList<>(albums.values());
    }

    /**
     * Removes the media's row from the media store and its file.
     */
    public static boolean deleteMedia(Context context, MediaBean bean) {
        if (context == null || bean == null) {
            return false;
        }
        // The store row and the file are removed independently. A bean with no uri can still have
        // its file deleted, and either removal alone counts as success.
        int rows = bean.uri == null ? 0 : context.getContentResolver().delete(bean.uri, null, null);
        boolean deleted = !TextUtils.isEmpty(bean.path) && new File(bean.path).delete();
        return rows > 0 || deleted;
    }

    private static List<MediaBean> query(Context context, String selection, String[] args,
                                         Map<String, MediaFileInfo> albums) {
        List<MediaBean> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FILES_URI, PROJECTION, selection, args, ORDER);
            while (cursor != null && cursor.moveToNext()) {
                MediaBean bean = readBean(cursor);
                list.add(bean);
                if (albums != null) {
                    // Rows arrive newest first, so a bucket's first row creates its entry and
                    // becomes its cover. Every row of the bucket, that first one included, raises
                    // position by one.
                    String bucketId = cursor.getString(9);
                    MediaFileInfo album = albums.get(bucketId);
                    if (album == null) {
                        album = new MediaFileInfo();
                        album.setMedia(bean);
                        album.setAlbum(bucketId);
                        // The album's folder path is the parent of its cover file's path.
                        album.setPath(new File(bean.path).getParent());
                        album.setFileName(cursor.getString(10));
                        albums.put(bucketId, album);
                    }
                    album.setPosition(album.getPosition() + 1);
                }
            }
        } catch (Exception e) {
            // A failure ends the scan early; the beans read up to that point are still returned.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on failure too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static MediaBean readBean(Cursor cursor) {
        MediaBean bean = new MediaBean();
        bean.id = cursor.getInt(0);
        bean.path = cursor.getString(1);
        String mime = cursor.getString(2);
        boolean video = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // A video row gets a Video content uri and any other row an Images uri; both end in the
        // row's id.
        bean.uri = ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bean.id);
        // date_added is in seconds; MediaBean.date is in milliseconds like the savers' timestamps
        bean.date = cursor.getLong(4) * 1000;
        bean.width = cursor.getInt(5);
        bean.height = cursor.getInt(6);
        bean.degree = cursor.getInt(7);
        bean.duration = cursor.getLong(8);
        // 0-3 are images (1 GIF, 2 PNG, 3 JPEG, 0 any other), 4 is video: MediaTypeChecker
        if (video) {
            bean.type = 4;
        } else if ("image/gif".equals(mime)) {
            bean.type = 1;
        } else if ("image/png".equals(mime)) {
            bean.type = 2;
        } else if ("image/jpeg".equals(mime)) {
            bean.type = 3;
        }
        // An image whose MIME type is none of the three keeps the type value the bean was created
        // with.
        return bean;
    }
}
