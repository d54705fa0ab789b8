package com.module.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.module.edit.controller.EditLayoutTransition;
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
        assertEquals(9, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.id.crop_bar, (int) picked.get(0));

        EditLayoutTransition transition = new EditLayoutTransition();
        transition.attach((android.support.constraint.ConstraintLayout) root);
        int[] bars = {R.id.adjust_bar, R.id.crop_bar, R.id.rotate_bar, R.id.view_blur_bar};
        for (int id : bars) {
            ViewStub stub = activity.findViewById(id);
            BaseBarView bar = (BaseBarView) stub.inflate();
            bar.setBarType(BaseBarView.BarType.EDIT);
            // the stub's id is not carried on: the next lookup finds no stub and no bar
            assertNull(activity.findViewById(id));
            transition.excludeViews(bar.getTransitionExcludeId());
        }
        // with a tool open, the tool bar drops below the screen; back at the tools, it returns
        transition.applyConstraints();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(root);
        assertTrue(editBar.getTop() >= root.getHeight());
        transition.animateLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(root);
        assertEquals(root.getHeight(), editBar.getBottom());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
