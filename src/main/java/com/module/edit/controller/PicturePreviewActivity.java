/*
 * Full-screen pager over the photos of one folder, or queried with a null folder when opened from
 * the root album list, with buttons to open the camera, go back, delete, share or edit the photo
 * on screen. onCreate binds the views and starts loadMedia, which queries the media on a
 * background thread, finds the page of the launching photo, then posts finishCapture to the main
 * thread to fill the pager. mediaList, currentIndex and currentMedia are shared by the pager
 * callbacks, the buttons and deletion, and any permission state change reloads everything.
 */
package com.module.edit.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.base.PermissionBaseActivity;
import com.library.utils.ThreadUtils;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import unnamed.ConfirmDialog;
import unnamed.DetailStatTracker;
import unnamed.MediaScanner;
import unnamed.ShareHelper;

/**
 * 图片预览编辑
 */
public class PicturePreviewActivity extends PermissionBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private int currentIndex = 0;
    private ImageView backButton, editButton, shareButton, deleteButton, cameraButton;
    private TextView titleView;
    private ViewPagerFixed viewPager;
    private MediaPreviewAdapter adapter;
    private List<MediaBean> mediaList;
    private MediaBean currentMedia;

    /**
     * Both extras are read back in loadMedia; rootAlbums true makes it ignore the bean's folder.
     */
    public static void start(Context context, MediaBean bean, boolean rootAlbums) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        intent.putExtra("key_media_bean", bean);
        intent.putExtra("key_is_root_albums", rootAlbums);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        // init; register listeners
        cancelCapture();

        loadMedia(getIntent());
    }

    @Override
    protected List<String> onCenterClick() {
        List<String> listRequest = new ArrayList<String>();
        listRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return listRequest;
    }

    @Override
    protected int getPermissionRationaleMessage() {
        return R.string.tips_of_preview_permission;
    }

    @Override
    protected void onPermissionStateChanged(boolean isGranted) {
        // Runs the whole load again with the original intent, whether or not access was granted.
        loadMedia(getIntent());
    }

    private void cancelCapture() {
        viewPager = findViewById(R.id.photo_preview_vp);
        titleView = findViewById(R.id.photo_preview_title);
        cameraButton = findViewById(R.id.photo_preview_camera);
        backButton = findViewById(R.id.photo_preview_back);
        deleteButton = findViewById(R.id.photo_preview_delete);
        shareButton = findViewById(R.id.photo_preview_share);
        editButton = findViewById(R.id.photo_preview_edit);

        viewPager.addOnPageChangeListener(this);

        cameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void loadMedia(final Intent intent) {
        if (null == intent) {
            return;
        }

        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                String filepath;
                MediaBean bean = intent.getParcelableExtra("key_media_bean");
                // Folder to query: null for the root album list or when the bean is missing or has
                // no path, else the parent directory, so /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
                if (intent.getBooleanExtra("key_is_root_albums", false)) {
                    filepath = null;
                } else {
                    if (bean != null && !TextUtils.isEmpty(bean.path)) {
                        File file = new File(bean.path);
                        filepath = file.getParent();
                    } else {
                        filepath = null;
                    }
                }

                mediaList = MediaScanner.queryMedia(getApplicationContext(), filepath);

                // With nothing found the method returns early, the pager is never given an adapter
                // and the title is not set.
                if (null == mediaList || mediaList.size() == 0) {
                    return;
                }

                if (bean != null) {
                    // Matching uses MediaBean.equals, so the page is found by uri; if none
                    // matches, currentIndex keeps its previous value, 0 on first load, while
                    // currentMedia is still the launched bean.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (mediaList.get(i).equals(bean)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    currentMedia = bean;
                } else {
                    currentMedia = mediaList.get(currentIndex);
                }

                // Views may only be touched on the main thread, so filling the pager is posted to
                // the base activity's handler.
                PicturePreviewActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishCapture();
                    }
                });
            }
        });
    }

    private void finishCapture() {
        adapter = new MediaPreviewAdapter(this);
        adapter.setMediaList(mediaList);
        viewPager.setAdapter(adapter);
        // updateTitle is called directly so the counter is right even when the pager reports no
        // page change, such as staying on index 0.
        viewPager.setCurrentItem(currentIndex);
        updateTitle(currentIndex);
    }

    private void updateTitle(int i) {
        if (mediaList == null) {
            return;
        }

        // Shows the 1-based position over the total, so index 2 of 10 reads 3/10.
        titleView.setText(String.format(Locale.getDefault(), "%d/%d", i + 1, mediaList.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex and currentMedia in step with the visible page, which share, edit and
        // delete act on.
        updateTitle(position);
        currentIndex = position;
        if (mediaList != null) {
            currentMedia = mediaList.get(currentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the bound views; share and edit do nothing
        // until a current item exists.
        if (v == cameraButton) {
            CameraPreviewActivity.start(this);
            DetailStatTracker.trackPreviewCamera();
        }
        else if (v == backButton) {
            onBackPressed();
        }
        else if (v == deleteButton) {
            showDeleteDialog();
        }
        else if (v == shareButton) {
            if (currentMedia != null) {
                ShareHelper.Companion.share(this, currentMedia.uri, getString(R.string.share_desc));
                DetailStatTracker.trackPreviewShare();
            }
        }
        else if (v == editButton) {
            if (currentMedia != null) {
                PictureEditActivity.launch(this, currentMedia);
                DetailStatTracker.trackPreviewEdit();
            }
        }
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.preview_delete_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        // ConfirmDialog takes a Kotlin Function1; its argument is cast to View and the Unit result
        // is returned as null.
        dialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
            @Override
            public Object invoke(Object o) {
                return confirmDelete((View) o);
            }

            public Unit confirmDelete(View v) {
                deleteCurrent();
                DetailStatTracker.trackPreviewDelete();
                return null;
            }
        });
        dialog.show();
    }

    private void deleteCurrent() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        // The item leaves the list first, and the same list instance is handed back to the
        // adapter. Its refresh moves the pager off a deleted last page (onPageSelected changes
        // currentIndex), so the step back starts from the deleted index.
        int deleted = currentIndex;
        MediaScanner.deleteMedia(this, mediaList.remove(currentIndex));
        adapter.setMediaList(mediaList);

        // With 3 items, deleting index 2 leaves index 1 shown; deleting index 0 gives -1, raised
        // to 0; deleting the only item leaves -1, skips the update and closes the screen.
        currentIndex = deleted - 1;
        if (currentIndex < 0 && mediaList.size() > 0) {
            currentIndex = 0;
        }

        if (currentIndex >= 0) {
            currentMedia = mediaList.get(currentIndex);
            viewPager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
        }

        if (mediaList.size() == 0) {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "photo";
    }
}
