/*
 * Checks that a ControlPanelImgView button cycles its drawable level through the timer modes on
 * each click. It asks the ModeSwitchGuard before every switch and keeps its mode when refused. An
 * out-of-range index falls back to TIMER_OFF.
 */
package com.module.camera.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import camera.photo.beauty.editor.R;
import unnamed.ControlItems;

/** A panel button steps through its modes (its drawable's level) only where the panel lets it. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelImgViewTest {

    @Test
    public void clickStepsToTheNextModeUnlessRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlPanelImgView timer = new ControlPanelImgView(activity);
        timer.setImageResource(R.drawable.ic_camera_timer);
        // Starting at index 2 sets drawable level 2.
        timer.setModes(2, ControlItems.TIMER_MODES);
        assertEquals(2, timer.getDrawable().getLevel());
        // One-element arrays let the anonymous guard change values that the test then reads.
        final boolean[] allow = {true};
        final int[] asked = {-1};
        timer.setCallback(new ControlPanelImgView.ModeSwitchGuard() {
            @Override
            public boolean canSwitchTo(ControlItems.Item mode) {
                asked[0] = mode.getValue();
                return allow[0];
            }
        });
        timer.performClick();
        assertEquals(3, timer.getDrawable().getLevel());
        // From level 3 the next click wraps to the mode whose value is 0, so the guard is asked
        // about 0 and the level becomes 0.
        timer.performClick();
        assertEquals(0, asked[0]);
        assertEquals(0, timer.getDrawable().getLevel());
        allow[0] = false;
        // This switch is refused: the guard is asked about value 1, but the level stays 0.
        timer.performClick();
        assertEquals(1, asked[0]);
        assertEquals(0, timer.getDrawable().getLevel());
        // An index out of range falls back to the first mode.
        timer.setModeIndex(9);
        assertEquals(ControlItems.TIMER_OFF.getLevel(), timer.getDrawable().getLevel());
    }
}
