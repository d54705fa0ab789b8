/*
 * Inflates the store screen's layout, with no store activity running, and takes its
 * StoreEmptyContentView. The test checks that showLoading and showEmpty swap the loading view and
 * the tips view between VISIBLE and INVISIBLE, and that a click on "try again" reaches the
 * listener exactly once.
 */
package com.module.store.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import camera.photo.beauty.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The store screen's loading and error panel: loading, then the error with "try again". */
@RunWith(RobolectricTestRunner.class)
public class StoreEmptyContentViewTest {

    @Test
    public void loadingThenErrorWhoseTryAgainReachesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null parent is enough here: the panel's own views and its click handling need no
        // attached window.
        View screen = LayoutInflater.from(activity).inflate(R.layout.activity_store, null);
        StoreEmptyContentView panel = screen.findViewById(R.id.empty_content_view);
        List<Boolean> retries = new ArrayList<>();
        // Each call to the listener adds one entry, so the list's size counts the retries.
        panel.setOnTryAgainClickListener(() -> retries.add(true));

        panel.showLoading();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.empty_tips_view).getVisibility());
        panel.showEmpty();
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.empty_tips_view).getVisibility());
        panel.findViewById(R.id.try_again_view).performClick();
        assertEquals(1, retries.size());
    }
}
