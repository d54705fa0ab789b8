/*
 * Browses device media and routes a tapped photo according to a mode that onCreate reads once from
 * the intent. The static starters only build intents carrying the mode and its extras, and
 * readIntent turns those into fields and computes maxCount. GalleryFragment reports each photo or
 * album tap back through SelectionListener. In multi-select modes, selectedMedia holds the picks;
 * it survives recreation through the saved state and drives the counter and the Done button. The
 * base class's storage permission flow reloads the tabs once permission is granted.
 */
package com.module.gallery.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.base.PermissionBaseActivity;
import com.module.collage.activity.CollageActivity;
import com.module.db.Template;
import com.module.edit.bean.MediaBean;
import com.module.edit.bean.MediaFileInfo;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.gallery.view.GalleryFragment;
import com.module.store.LocalResManager;
import com.module.template.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.GalleryPagerAdapter;

/**
 * The photo picker: tabs Photo and Albums, an album opening its photos over the tabs. A tapped photo
 * opens the editor (startForEdit, the router URL, start(ctx, false)) or the preview (start(ctx, true)),
 * goes back as the "change_media_bean" result (startTemplateChangeForResult), or joins the picks for a
 * collage or a template (as many as the template holds) that Done hands to the free collage or the
 * template editor.
 */
public class GalleryActivity extends PermissionBaseActivity implements GalleryFragment.SelectionListener,
        View.OnClickListener {
    /** The tabs' fragment types, in order: 0 photos, 1 albums. */
    public static int[] tabTypes = {0, 1};

    /**
     * These are the values of the "gallery_mode" extra; readIntent falls back to MODE_EDIT when
     * the extra is absent.
     */
    private static final int MODE_EDIT = 0;
    private static final int MODE_PREVIEW = 1;
    private static final int MODE_COLLAGE = 2;
    private static final int MODE_TEMPLATE = 3;
    private static final int MODE_TEMPLATE_CHANGE = 4;

    private int mode;
    /**
     * editFunc and editExtra are only passed on to the editor in the default branch of
     * onMediaSelected. editExtra is set only from a router URL.
     */
    private int editFunc;
    private String editExtra;
    private String templatePkg;
    /**
     * maxCount is set only in template and collage modes; in every other mode it stays 0.
     */
    private int maxCount;
    /**
     * This list is final and changed in place, so fragments that call getSelectedMedia hold the
     * same list object the activity updates.
     */
    private final ArrayList<MediaBean> selectedMedia = new ArrayList<>();

    private GalleryPagerAdapter pagerAdapter;
    /**
     * Non-null only while an album's photo fragment is on the back stack; the back-stack listener
     * clears it.
     */
    private GalleryFragment albumFragment;
    private TextView titleView;
    private TextView countView;
    private View doneView;

    /** A URL that GalleryActivity answers (ACTION_VIEW): pick a photo, then the editor opens bar barId. */
    public static String buildRouterUrl(int barId, String resName) {
        return GalleryRouter.buildUrl(barId, resName);
    }

    /** The gallery to browse (preview) or to pick a photo for the editor, in place of one already open. */
    public static void start(Context context, boolean preview) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("gallery_mode", preview ? MODE_PREVIEW : MODE_EDIT);
        // CLEAR_TOP: if a GalleryActivity is already in the task, the activities above it are
        // closed and that one is reused instead of stacking a second gallery.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Picks a photo, then the editor opens on it with the bar barId (0: none). */
    public static void startForEdit(Context context, int barId) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("gallery_mode", MODE_EDIT);
        intent.putExtra("edit_func", barId);
        // Unlike start, no CLEAR_TOP flag is set here, so a new gallery opens on top of the
        // current stack.
        context.startActivity(intent);
    }

    public static void startForCollage(Context context, ArrayList<MediaBean> selected) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("gallery_mode", MODE_COLLAGE);
        intent.putParcelableArrayListExtra("select_path_list", selected);
        context.startActivity(intent);
    }

    /** Picks as many photos as the template holds (beginning with selected), then the template editor. */
    public static void startForTemplate(Context context, String templatePkg, ArrayList<MediaBean> selected,
                                        boolean fromStore) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("gallery_mode", MODE_TEMPLATE);
        intent.putExtra("template_pkg_name", templatePkg);
        intent.putParcelableArrayListExtra("select_path_list", selected);
        // from_store only changes the page name that getPageName reports.
        intent.putExtra("from_store", fromStore);
        context.startActivity(intent);
    }

    public static void startForTemplateDefault(Context context, String templatePkg, ArrayList<MediaBean> selected) {
        startForTemplate(context, templatePkg, selected, false);
    }

    /** Picks one photo for a template cell, returned as the result's "change_media_bean". */
    public static void startTemplateChangeForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("gallery_mode", MODE_TEMPLATE_CHANGE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        readIntent(getIntent());
        // The saved picks replace the ones read from the intent, so a recreated activity keeps
        // what the user chose rather than the initial selection.
        if (savedInstanceState != null) {
            ArrayList<MediaBean> saved = savedInstanceState.getParcelableArrayList("select_path_list");
            if (saved != null) {
                selectedMedia.clear();
                selectedMedia.addAll(saved);
            }
        }
        // A template that is missing or not ready leaves maxCount at 0. With that limit no photo
        // can be added, so the gallery closes at once.
        if (mode == MODE_TEMPLATE && maxCount <= 0) {
            finish();
            return;
        }
        // The views are set up only after that check, so a gallery that closes early never builds
        // its tabs.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("select_path_list", selectedMedia);
    }

    private void readIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // the router URL
            mode = MODE_EDIT;
            // A router URL always means edit mode: the bar id and extra come from the URL, and the
            // gallery_mode and template extras are ignored.
            editFunc = GalleryRouter.parseBarId(data);
            editExtra = GalleryRouter.parseExtra(data);
        } else {
            mode = intent.getIntExtra("gallery_mode", MODE_EDIT);
            editFunc = intent.getIntExtra("edit_func", 0);
            templatePkg = intent.getStringExtra("template_pkg_name");
        }
        // Initial picks from the intent are appended in every mode, router URLs included.
        ArrayList<MediaBean> selected = intent.getParcelableArrayListExtra("select_path_list");
        if (selected != null) {
            selectedMedia.addAll(selected);
        }
        if (mode == MODE_TEMPLATE) {
            Template template = LocalResManager.getInstance().findTemplate(templatePkg);
            if (template != null && template.getResource().isReady()) {
                maxCount = template.getResource().getCount();
                // no more of the handed photos than the template takes
                if (selectedMedia.size() > maxCount) {
                    // Worked case: a template with 3 cells that is handed 5 photos keeps the first
                    // 3. subList(3, 5).clear() removes indices 3 and 4 from selectedMedia itself.
                    selectedMedia.subList(maxCount, selectedMedia.size()).clear();
                }
            }
        } else if (mode == MODE_COLLAGE) {
            // one item of collage_data per photo count
            maxCount = getResources().getStringArray(R.array.collage_data).length;
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.gallery_title);
        countView = findViewById(R.id.gallery_select_count);
        doneView = findViewById(R.id.gallery_done);
        findViewById(R.id.gallery_back).setOnClickListener(this);
        doneView.setOnClickListener(this);
        // The counter and Done bar are shown only in the two multi-select modes.
        findViewById(R.id.gallery_select_bar).setVisibility(isMultiSelect() ? View.VISIBLE : View.GONE);

        List<GalleryFragment> fragments = new ArrayList<>();
        // One fragment is created per entry in tabTypes, in order, each with a null album, so the
        // pager shows all photos and then the album list.
        for (int type : tabTypes) {
            GalleryFragment fragment = GalleryFragment.newInstance(type, null);
            fragment.setListener(this);
            fragments.add(fragment);
        }
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), this, fragments);
        ViewPager pager = findViewById(R.id.gallery_vp);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.gallery_tabs)).setupWithViewPager(pager);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // back from an album's photos
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    albumFragment = null;
                    titleView.setText(R.string.gallery_title);
                }
            }
        });
        // This runs once here so the counter and the Done state match any picks restored from the
        // intent or the saved state.
        updateSelection();
    }

    private boolean isMultiSelect() {
        return mode == MODE_COLLAGE || mode == MODE_TEMPLATE;
    }

    public List<MediaBean> getSelectedMedia() {
        return selectedMedia;
    }

    /** Picking photos for a collage. */
    public boolean cancelCapture() {
        return mode == MODE_COLLAGE;
    }

    /** Picking photos for a template. */
    public boolean finishCapture() {
        return mode == MODE_TEMPLATE;
    }

    @Override
    public void onMediaSelected(MediaBean bean, boolean allMedia, int position) {
        switch (mode) {
            case MODE_PREVIEW:
                PicturePreviewActivity.start(this, bean, allMedia);
                break;
            case MODE_TEMPLATE_CHANGE:
                // The picked bean is returned and the gallery closes; the caller receives it under
                // the requestCode it passed.
                setResult(RESULT_OK, new Intent().putExtra("change_media_bean", bean));
                finish();
                break;
            case MODE_COLLAGE:
            case MODE_TEMPLATE:
                // The limit is checked before adding: with maxCount 4 and four picks, a fifth tap
                // only shows the limit toast.
                if (selectedMedia.size() >= maxCount) {
                    Toast.makeText(this, getString(R.string.gallery_select_limit, maxCount), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedMedia.add(bean);
                // Both the tabs and any open album fragment are told about the new pick.
                pagerAdapter.dispatchMedia(bean);
                if (albumFragment != null) {
                    albumFragment.onMediaUpdated(bean);
                }
                updateSelection();
                break;
            default:
                // Edit mode, and any mode value not listed above, opens the editor with the bar id
                // and extra from the intent.
                PictureEditActivity.launchWithFunc(this, bean, editFunc, editExtra);
                break;
        }
    }

    @Override
    public void onAlbumSelected(MediaFileInfo mediaFileInfo) {
        // An album's photos are shown in a type 0 fragment limited to that album. It is added over
        // the tabs and pushed on the back stack, so Back returns to the tabs.
        albumFragment = GalleryFragment.newInstance(0, mediaFileInfo.getAlbum());
        albumFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.gallery_album_container, albumFragment)
                .addToBackStack(null)
                .commit();
        titleView.setText(mediaFileInfo.getFileName());
    }

    private void updateSelection() {
        if (!isMultiSelect()) {
            return;
        }
        int count = selectedMedia.size();
        // Worked case: a collage's Done needs at least one pick. For a template with 3 cells, 2
        // picks leave Done disabled and 3 enable it.
        countView.setText(getString(R.string.gallery_select_count, count, maxCount));
        // a template takes exactly its photo count
        doneView.setEnabled(mode == MODE_TEMPLATE ? count == maxCount : count > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_back) {
            onBackPressed();
        } else if (v == doneView) {
            if (mode == MODE_TEMPLATE) {
                // Each branch passes a copy of the list, so later changes here don't reach the
                // launched editor. The gallery itself is not finished and stays behind the editor.
                TemplateActivity.launch(this, new ArrayList<>(selectedMedia), templatePkg);
            } else {
                CollageActivity.launch(this, new ArrayList<>(selectedMedia));
            }
        }
    }

    @Override
    protected List<String> onCenterClick() {
        // The base class requests only the storage write permission for this screen.
        return Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected int getPermissionRationaleMessage() {
        return R.string.tips_of_gallery_permission;
    }

    @Override
    protected void onPermissionStateChanged(boolean granted) {
        // onCreate's check runs before the views; a later grant reloads the tabs
        if (granted && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        // from_store is read from the current intent on every call; only startForTemplate sets it.
        return getIntent().getBooleanExtra("from_store", false) ? "gallery_store" : "gallery";
    }
}
