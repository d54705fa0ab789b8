/*
 * Builds albums from a fake media store and binds them with AlbumAdapter. The grid is laid out in
 * a running activity, and a row is tapped. The checks cover each row's name and photo count and
 * the album the tap reports. That name is then used to scan the album's photos, checking that it
 * leads back to the album's files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.edit.bean.MediaFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The albums tab's list: MediaScanner's albums bound by AlbumAdapter in a two-column grid, tapped. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdapterTest {
    @Test
    public void albumsShowNameAndPhotoCountAndATapNamesTheAlbum() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three JPEGs in two folders under the app's external files directory: two in
        // Pictures/Trip and one in DCIM/Camera.
        MediaScannerTest.FakeMediaStore store = MediaScannerTest.FakeMediaStore.install();
        File root = activity.getExternalFilesDir(null);
        store.add(root + "/Pictures/Trip/a.jpg", "image/jpeg", 100);
        store.add(root + "/Pictures/Trip/b.jpg", "image/jpeg", 200);
        store.add(root + "/DCIM/Camera/c.jpg", "image/jpeg", 300);

        // Yields two albums, one per folder.
        final List<MediaFileInfo> albums = MediaScanner.scanAlbums(activity);
        final AlbumAdapter adapter = new AlbumAdapter(activity, albums);
        final List<String> tapped = new ArrayList<>();
        // Maps the tapped position back to its album name through the adapter.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped.add(adapter.getItem(position).getAlbum());
            }
        });
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new GridLayoutManager(activity, 2));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // Idling the looper lets the RecyclerView lay out and bind its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recycler.getChildCount());
        // The grid lists Camera first, with "(1)", and Trip second. The count is shown in
        // parentheses.
        View trip = recycler.getChildAt(1);
        assertEquals("Trip", ((TextView) trip.findViewById(R.id.item_gallery_albums_name)).getText().toString());
        assertEquals("(2)", ((TextView) trip.findViewById(R.id.item_gallery_albums_count)).getText().toString());
        assertEquals("(1)", ((TextView) recycler.getChildAt(0).findViewById(R.id.item_gallery_albums_count)).getText().toString());

        trip.performClick();

        // The tap on row 1 names albums.get(1). Scanning that name returns both Trip photos.
        assertEquals(Arrays.asList(albums.get(1).getAlbum()), tapped);
        assertEquals(2, MediaScanner.scanPhotosInAlbum(activity, tapped.get(0)).size());
    }
}
