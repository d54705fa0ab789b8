/*
 * Drives the camera filter panel inside a Robolectric activity, using the filter groups loaded at
 * app start. setUp builds the panel and wires a callback that records every selected filter and
 * counts dismissPopup calls. It then feeds the panel the groups and idles the main looper so the
 * lists lay out. The first test checks list sizes, that a first tap selects, that a second tap
 * opens the intensity popup and that another filter closes it. The second test walks swipes around
 * both ends of the list and presses the shop button.
 */
package com.module.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.library.gpuimage.IAdjustFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;
import unnamed.AppStatsInitializer;
import unnamed.FilterGroup;
import unnamed.FilterItem;

/** The camera's filter panel over the bundled packs: listing, tap to select, tap again for the intensity bar, swipes, shop. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelFilterViewTest {
    private ControlPanelFilterView panel;
    private RecyclerView content;
    /**
     * Filled by onFilterSelected in call order, so each test reads selections by index.
     */
    private final List<FilterItem> selected = new ArrayList<>();
    /**
     * Counts dismissPopup calls; the shop button is expected to cause exactly one.
     */
    private int storeOpened;
    private List<FilterGroup> groups;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Prepares the local filter data that loadFilterGroups reads further down.
        AppStatsInitializer.initLocalData();
        panel = new ControlPanelFilterView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 1080 px width with wrap-content height gives the lists room to create child
        // views.
        root.addView(panel, new FrameLayout.LayoutParams(1080, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        panel.setCallback(new ControlPanelFilterView.FilterCallback() {
            @Override
            public void onFilterSelected(FilterItem filter) {
                selected.add(filter);
            }

            @Override
            public void dismissPopup() {
                storeOpened++;
            }
        });
        groups = AppStatsInitializer.getInstance().loadFilterGroups(true);
        panel.setData(groups);
        content = panel.findViewById(R.id.rv_filter_content);
        // Runs posted layout work so content has child views before any getChildAt call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheBundledPacksAndATapSelectsThenOpensTheIntensityBar() {
        assertTrue(groups.size() >= 2);
        // Starts at one because the content list holds one entry ahead of all group items; the
        // swipe test shows it is AppStatsInitializer.gpuFilter. With packs of 3 and 4 items the
        // adapter would report 8.
        int items = 1;
        for (FilterGroup group : groups) {
            items += group.items.size();
        }
        assertEquals(items, content.getAdapter().getItemCount());
        RecyclerView titles = panel.findViewById(R.id.rv_filter_title);
        // The title strip likewise has one entry more than the group count.
        assertEquals(groups.size() + 1, titles.getAdapter().getItemCount());

        // Child 1 is the first item of the first group, because child 0 is the extra entry.
        content.getChildAt(1).performClick();
        assertEquals(1, selected.size());
        FilterItem item = selected.get(0);
        assertSame(groups.get(0).items.get(0), item);
        assertTrue(item.selected);
        // A first tap only selects; no popup is shown yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // A second tap on an adjustable filter shows its intensity bar; the bar sets the filter's value.
        content.getChildAt(1).performClick();
        // Idling lets the popup show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap on the same item reports no new selection.
        assertEquals(1, selected.size());
        AdjustSeekBarView bar = (AdjustSeekBarView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(bar);
        assertTrue(bar.isShowing());
        IAdjustFilter filter = (IAdjustFilter) item.filter;
        ((SeekBar) bar.getContentView().findViewById(R.id.edit_seek_bar)).setProgress(100);
        // Progress 100 maps to the filter's maximum and 0 to its minimum, each checked within
        // 1e-4.
        assertEquals(filter.getMaxValue(), filter.getFilterValue(), 1e-4);
        ((SeekBar) bar.getContentView().findViewById(R.id.edit_seek_bar)).setProgress(0);
        assertEquals(filter.getMinValue(), filter.getFilterValue(), 1e-4);
        // Another filter closes it.
        content.getChildAt(2).performClick();
        assertFalse(bar.isShowing());
    }

    @Test
    public void swipesStepThroughTheFiltersAroundTheEndsAndTheShopButtonOpensTheStore() {
        List<FilterItem> last = groups.get(groups.size() - 1).items;
        // With nothing swiped yet, swiping right wraps to the very last item of the last group.
        panel.onSwipeRight();
        assertSame(last.get(last.size() - 1), selected.get(0));
        // Swiping left from the last item wraps to gpuFilter, and the next swipe moves on to the
        // first group's first item, so the order is circular.
        panel.onSwipeLeft();
        assertSame(AppStatsInitializer.gpuFilter, selected.get(1));
        panel.onSwipeLeft();
        assertSame(groups.get(0).items.get(0), selected.get(2));
        assertSame(selected.get(2), panel.getCurrentFilter());

        panel.findViewById(R.id.store_img).performClick();
        assertEquals(1, storeOpened);
    }

    /**
     * Local wrapper, because assertNull is not statically imported in this file.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
