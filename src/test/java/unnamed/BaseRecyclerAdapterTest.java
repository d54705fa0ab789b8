/*
 * Puts an ImageTextAdapter in a vertical RecyclerView inside a running activity and taps a row.
 * The click listener records the position and moves the selection, as the editor bars do. The
 * checks show that BaseRecyclerAdapter reports the right position and that the selected state
 * follows the selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.adapter.ImageTextAdapter.ImageTextItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tool bar's list (ImageTextAdapter over BaseRecyclerAdapter) in a RecyclerView, tapped like a user. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {
    @Test
    public void tappingARowReportsItsPositionAndTheBarMovesTheSelectionThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // Three items with ids 10, 11 and 12. With a final constructor argument of 0, row 0 starts
        // selected.
        final List<ImageTextItem> items = new ArrayList<>(Arrays.asList(
                new ImageTextItem(10, 0, 0), new ImageTextItem(11, 0, 0), new ImageTextItem(12, 0, 0)));
        // Rows without item_img / item_txt: the adapter leaves the absent views alone.
        final ImageTextAdapter<ImageTextItem> adapter =
                new ImageTextAdapter<>(activity, android.R.layout.simple_list_item_1, items, 0);
        final List<Integer> tapped = new ArrayList<>();
        // What the editor bars do in onItemClick.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped.add(position);
                adapter.setSelectedPosition(position);
            }
        });
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // The looper is idled so all three rows are bound before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, recycler.getChildCount());
        assertTrue(recycler.getChildAt(0).isSelected());

        recycler.getChildAt(2).performClick();
        // Idling again applies the rebinding that follows setSelectedPosition, so the rows'
        // selected flags are current.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(2), tapped);
        // getSelectedItem returns the list's own third element, not a copy.
        assertSame(items.get(2), adapter.getSelectedItem());
        assertFalse(recycler.getChildAt(0).isSelected());
        assertTrue(recycler.getChildAt(2).isSelected());
    }
}
