/*
 * Inflates the full editor layout into a bare activity and checks its wiring step by step on one
 * shared root. The tool bar's RecyclerView reports the tapped tool's id through the listener. The
 * history buttons follow a listener's canUndo and canRedo and pass taps on. Each tool bar inflates
 * from its ViewStub. The adjust bar's guide flag is set when it first shows. EditLayoutTransition
 * moves the tool bar off screen and back. The transition is attached before the stubs are inflated
 * so that each bar's excluded ids can be handed to it. Layout is redone after every looper idle so
 * positions come from a fresh pass.
 */
package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.library.utils.AppPreferences;
import com.module.edit.controller.EditLayoutTransition;
import com.module.edit.controller.GuidePopupController;
import com.module.edit.view.base.BaseBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;

/** The editor's frame: the tool bar reports the tapped tool, whose bar comes out of its ViewStub. */
@RunWith(RobolectricTestRunner.class)
public class EditBarViewTest {

    @Test
    public void toolBarReportsEachToolAndItsBarInflatesFromTheStubOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_picture_edit);
        View root = activity.findViewById(R.id.edit_root);
        EditBarView editBar = activity.findViewById(R.id.edit_bar_view);
        final List<Integer> picked = new ArrayList<>();
        editBar.setOnEditBarClickListener(new EditBarView.OnBarItemSelectedListener() {
            @Override
            public void onItemSelected(int id) {
                picked.add(id);
            }
        });
        editBar.setBarType(EditBarView.BarType.EDIT);
        layout(root);
        RecyclerView rv = editBar.findViewById(R.id.edit_bar_rv);
        // There are nine tools. Position 2 reports R.id.crop_bar, the same id that later finds the
        // crop bar's ViewStub.
        assertEquals(9, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.id.crop_bar, (int) picked.get(0));

        // undo and redo follow the tool's history, and a tap reaches it
        HistoryView history = activity.findViewById(R.id.history_layout);
        final List<String> calls = new ArrayList<>();
        history.setOnHistoryViewListener(new HistoryView.HistoryListener() {
            public void undo() { calls.add("undo"); }
            public void redo() { calls.add("redo"); }
            public boolean canUndo() { return true; }
            public boolean canRedo() { return false; }
        });
        // updateButtons reads the listener's answers, so undo (true) is enabled and redo (false)
        // is disabled.
        history.updateButtons();
        assertTrue(activity.findViewById(R.id.edit_top_bar_revoke_l).isEnabled());
        assertFalse(activity.findViewById(R.id.edit_top_bar_revoke_r).isEnabled());
        activity.findViewById(R.id.edit_top_bar_revoke_l).performClick();
        assertEquals("[undo]", calls.toString());

        EditLayoutTransition transition = new EditLayoutTransition();
        // attach takes a ConstraintLayout; the cast fails if edit_root is any other type.
        transition.attach((android.support.constraint.ConstraintLayout) root);
        int[] bars = {R.id.adjust_bar, R.id.crop_bar, R.id.rotate_bar, R.id.view_blur_bar,
                R.id.text_choose_bar, R.id.view_mosaic_bar, R.id.view_beauty_bar};
        for (int id : bars) {
            ViewStub stub = activity.findViewById(id);
            // inflate swaps the stub for the bar in its parent, so each stub can be inflated only
            // once. A second inflate on the same stub has no parent and throws.
            BaseBarView bar = (BaseBarView) stub.inflate();
            bar.setBarType(BaseBarView.BarType.EDIT);
            // the stub's id is not carried on: the next lookup finds no stub and no bar
            assertNull(activity.findViewById(id));
            // The bar's own ids are excluded from the transition so they are not animated with the
            // layout change.
            transition.excludeViews(bar.getTransitionExcludeId());
        }
        // the adjust bar's guide shows the first time the bar shows, and never again
        View adjustBar = (View) activity.findViewById(R.id.adjust_bar_rv).getParent();
        // The flag is false before the bar has ever shown and becomes true once it turns VISIBLE.
        // After that, the controller's show(5, …) refuses, returning false.
        assertFalse(AppPreferences.getBoolean(activity, "IS_SHOW_GUIDE5"));
        adjustBar.setVisibility(View.VISIBLE);
        assertTrue(AppPreferences.getBoolean(activity, "IS_SHOW_GUIDE5"));
        assertFalse(new GuidePopupController(activity, null).show(5, adjustBar));
        // with a tool open, the tool bar drops below the screen; back at the tools, it returns
        transition.applyConstraints();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(root);
        assertTrue(editBar.getTop() >= root.getHeight());
        // animateLayout returns to the tools layout, so after the same idle and layout the tool
        // bar sits flush with the root's bottom.
        transition.animateLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(root);
        assertEquals(root.getHeight(), editBar.getBottom());
    }

    /**
     * Forces an exact 480x800 measure and layout of the editor root.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
