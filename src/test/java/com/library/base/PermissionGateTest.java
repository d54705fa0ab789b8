/*
 * Drives PermissionBaseActivity through a subclass that asks only for the camera permission and
 * records every state callback. Robolectric shadows play the system's part: they grant permissions
 * on the application, set whether a rationale may be shown, and capture requests and started
 * activities. Results are delivered by calling onRequestPermissionsResult directly. Three paths
 * are checked: already granted, denied with a rationale dialog whose Yes asks again, and denied
 * without rationale, where Yes opens the app details settings page.
 */
package com.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The runtime-permission gate of the camera and gallery screens: granted, denied with a rationale, denied for good. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /** A screen behind the gate, as the camera screen declares it. */
    public static class GatedActivity extends PermissionBaseActivity {
        /**
         * Every onPermissionStateChanged value in call order; tests compare the whole list, so an
         * extra or missing call fails them.
         */
        final List<Boolean> states = new ArrayList<>();

        @Override
        public String getPageName() {
            return "gated";
        }

        @Override
        protected List<String> onCenterClick() {
            // The only permission this gate requests.
            return Collections.singletonList(Manifest.permission.CAMERA);
        }

        @Override
        protected int getPermissionRationaleMessage() {
            // A string resource used as the rationale dialog's message; the denial test reads the
            // dialog text back against it.
            return R.string.dialog_title;
        }

        @Override
        protected void onPermissionStateChanged(boolean granted) {
            states.add(granted);
        }
    }

    private static void answer(GatedActivity activity, int result) {
        // Request code 0 and a single result, lined up with the single CAMERA entry.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    private static void tapYes() {
        // Takes the most recently created dialog, and the assert fails the test if the gate left
        // it hidden.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_yes).performClick();
    }

    @Test
    public void grantedOpensWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        assertEquals(Collections.singletonList(true), activity.states);
        // With the permission granted before setup, no runtime request may have been made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedShowsTheRationaleThenAsksAgainAndOpensOnGrant() {
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        // Without a grant, setup alone must already have issued a request whose first permission
        // is CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The two denial tests differ only in this flag, set before the denial arrives: true leads
        // to a retry, false to the settings page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString());
        // A denial with a rationale shows the dialog but reports no state yet.
        assertTrue(activity.states.isEmpty());

        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        tapYes();
        // A different request object shows that tapping Yes issued a second permission request.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Collections.singletonList(true), activity.states);
        // The grant after the retry reports true exactly once and leaves the rationale dialog no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedForGoodLeadsToTheAppSettingsPage() {
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        tapYes();
        // With no rationale allowed, Yes starts an activity instead of requesting again; its data
        // is a package: URI naming this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
