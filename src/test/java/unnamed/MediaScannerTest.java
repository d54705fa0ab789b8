/*
 * Runs MediaScanner's queries and delete against FakeMediaStore, an in-memory SQLite
 * ContentProvider registered under MediaStore's authority. Before each test it adds three files
 * under DCIM/Camera (two images, one video) and one image under Download, each with a different
 * date_added. The assertions pin several things: order by date_added, newest first; MediaBean's
 * type, Uri and millisecond date; albums grouped by parent folder with photo counts and cover; and
 * that delete removes both the row and the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.module.edit.bean.MediaBean;
import com.module.edit.bean.MediaFileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MediaScanner's real queries and delete over a media store that the test fills. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    /**
     * The media store of these tests: one "files" table behind MediaStore's authority, queried with the
     * caller's own selection. Inserts derive media_type from the Uri and the bucket from _data as the
     * system's store does.
     */
    public static class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        /** Registers the store and returns it; files under the returned folder get rows through add(). */
        public static FakeMediaStore install() {
            return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Any column the scanner names in a projection, selection or order must be listed
            // here, or SQLite fails the query with an unknown-column error.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, media_type INTEGER,"
                    + " date_added INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, title TEXT, _display_name TEXT, datetaken INTEGER,"
                    + " date_modified INTEGER, _size INTEGER, latitude REAL, longitude REAL)");
            return true;
        }

        /** Gives the file at path a row with its picture's size (writing a few bytes there if it is missing); returns the row's Uri. */
        public Uri add(String path, String mime, long dateAddedSeconds) throws Exception {
            // The file must exist on disk because openFile opens it and the delete test checks
            // that it disappears. Existing files are left as they are.
            File file = new File(path);
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSeconds);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and returns no
            // bitmap.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
            // The Uri is picked by mime prefix so insert can derive media_type. For example,
            // "video/mp4" goes to the Video Uri and is stored as MEDIA_TYPE_VIDEO.
            return insert(mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Works on a copy, so the caller's ContentValues does not gain the derived columns.
            values = new ContentValues(values);
            // Only a Uri whose path contains "/video/" counts as video; every other Uri is stored
            // as an image.
            boolean video = uri.getPath().contains("/video/");
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            File parent = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
            // Files in the same folder get the same bucket_id: a.jpg, b.png and c.mp4 share the
            // hash of the lower-cased Camera path, while d.gif gets the Download one.
            values.put("bucket_id", String.valueOf(parent.getPath().toLowerCase().hashCode()));
            values.put("bucket_display_name", parent.getName());
            // db.insert returns the new row id, which is appended to the Uri. All inserts share
            // one table, so ids run 1 to 4 across image and video Uris in the order of the add
            // calls.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is not consulted: image, video and files queries all read the whole table,
            // and only the caller's selection filters by media_type or bucket.
            return db.query("files", projection, selection, args, null, null, order);
        }

        /** The row's file, read-only, as a device's media store serves it. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last segment is the row id. The cursor is closed by try-with-resources,
            // while the returned descriptor stays open on its own.
            try (Cursor row = db.query("files", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
                if (!row.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id in the Uri regardless of selection. It returns 1 if the row
            // existed and 0 otherwise.
            return db.delete("files", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Changes nothing and reports zero updated rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Context context;
    private FakeMediaStore store;
    /**
     * Both folders lie under the app's external files directory. The camera folder's name,
     * "Camera", is what the album test expects.
     */
    private String camera;
    private String downloads;

    @Before
    public void fillStore() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = FakeMediaStore.install();
        File root = context.getExternalFilesDir(null);
        camera = new File(root, "DCIM/Camera").getPath();
        downloads = new File(root, "Download").getPath();
        // The date_added values of 100, 300, 200 and 400 seconds give newest-first orders of d, b,
        // c, a overall and b, c, a within Camera.
        store.add(camera + "/a.jpg", "image/jpeg", 100);
        store.add(camera + "/b.png", "image/png", 300);
        store.add(camera + "/c.mp4", "video/mp4", 200);
        store.add(downloads + "/d.gif", "image/gif", 400);
    }

    /**
     * Reduces beans to file names, so the assertions do not depend on the external directory's
     * path.
     */
    private static List<String> names(List<MediaBean> list) {
        List<String> names = new ArrayList<>();
        for (MediaBean bean : list) {
            names.add(new File(bean.path).getName());
        }
        return names;
    }

    @Test
    public void queryMediaListsAFoldersPhotosAndVideosNewestFirstAndAllForNoFolder() {
        List<MediaBean> media = MediaScanner.queryMedia(context, camera);
        // Filtering by the camera folder drops d.gif from Download and keeps the video c.mp4.
        assertEquals(Arrays.asList("b.png", "c.mp4", "a.jpg"), names(media));
        // types as MediaTypeChecker reads them; uris that the viewers load; date in milliseconds
        assertEquals(2, media.get(0).type);
        assertEquals(4, media.get(1).type);
        assertEquals(3, media.get(2).type);
        assertTrue(media.get(1).uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        // date_added is stored in seconds, and MediaBean carries milliseconds: b.png's 300 s
        // becomes 300_000 ms.
        assertEquals(300_000L, media.get(0).date);

        assertEquals(Arrays.asList("d.gif", "b.png", "c.mp4", "a.jpg"), names(MediaScanner.queryMedia(context, null)));
    }

    @Test
    public void galleryScansSkipVideosAndGroupPhotosByAlbum() {
        // The photo scan leaves out c.mp4 and keeps the three images newest first.
        assertEquals(Arrays.asList("d.gif", "b.png", "a.jpg"), names(MediaScanner.scanPhotos(context, null)));

        List<MediaFileInfo> albums = MediaScanner.scanAlbums(context);
        // Two albums, one per folder. Each position equals that folder's photo count: 2 for Camera
        // (a and b, the video not counted) and 1 for Download.
        assertEquals(2, albums.size());
        MediaFileInfo download = albums.get(0);
        MediaFileInfo cameraAlbum = albums.get(1);
        assertEquals("Camera", cameraAlbum.getFileName());
        assertEquals(2, cameraAlbum.getPosition());
        // The album's media is b.png, the camera folder's newest photo.
        assertEquals("b.png", new File(cameraAlbum.getMedia().path).getName());
        assertEquals(1, download.getPosition());

        assertEquals(Arrays.asList("b.png", "a.jpg"),
                names(MediaScanner.scanPhotosInAlbum(context, cameraAlbum.getAlbum())));
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() {
        // The newest camera item is b.png, at 300 seconds.
        MediaBean first = MediaScanner.queryMedia(context, camera).get(0);

        assertTrue(MediaScanner.deleteMedia(context, first));

        assertFalse(new File(first.path).exists());
        // With b.png's row gone, the camera query returns only c.mp4 and a.jpg.
        assertEquals(Arrays.asList("c.mp4", "a.jpg"), names(MediaScanner.queryMedia(context, camera)));
    }
}
