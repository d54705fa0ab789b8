/*
 * Round-trips a gallery router URL. buildUrl encodes a bar id and an optional resource name. The
 * manifest's intent filters must resolve a VIEW intent for the URL to GalleryActivity. parseBarId
 * and parseExtra read both values back from the URI. The resource "sticker pack&1" carries a space
 * and an ampersand, so it comes back intact only if the encoding and parsing handle them. A null
 * resource must come back as null.
 */
package com.module.gallery.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import camera.photo.beauty.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's "apply" URL (GalleryActivity.buildRouterUrl): built, routed by the manifest, parsed back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRouterTest {
    @Test
    public void routerUrlReachesTheGalleryAndGivesBackBarAndResource() {
        String url = GalleryRouter.buildUrl(R.id.sticker_choose_bar, "sticker pack&1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // resolveActivity with flags 0 asks the package manager which activity would handle the
        // intent, which exercises the manifest's filter.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals("com.module.gallery.controller.GalleryActivity", target.activityInfo.name);
        assertEquals(R.id.sticker_choose_bar, GalleryRouter.parseBarId(intent.getData()));
        assertEquals("sticker pack&1", GalleryRouter.parseExtra(intent.getData()));

        // With no resource, the URL still carries the bar id, and parseExtra yields null rather
        // than an empty string.
        Uri noResource = Uri.parse(GalleryRouter.buildUrl(R.id.filter_bar, null));
        assertEquals(R.id.filter_bar, GalleryRouter.parseBarId(noResource));
        assertNull(GalleryRouter.parseExtra(noResource));
    }
}
