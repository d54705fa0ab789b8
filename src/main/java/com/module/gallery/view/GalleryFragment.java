/*
 * Shows either a 3-column grid of photos or a 2-column grid of albums, chosen by the type passed
 * to newInstance, and reports taps to a SelectionListener. After the view is created, the fragment
 * takes the selected-media list from its GalleryActivity and reads its arguments. On each onResume
 * with storage write permission, it scans media on a background thread and posts the result to the
 * UI thread, where a new adapter replaces the old one. Taps and scroll stops also send tracking
 * events, and GridSpacingItemDecoration spaces the grid cells evenly.
 */
package com.module.gallery.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import camera.photo.beauty.editor.R;

import com.library.base.PermissionBaseActivity;
import com.library.utils.ThreadUtils;
import com.module.edit.bean.MediaBean;
import com.module.edit.bean.MediaFileInfo;
import com.module.gallery.controller.GalleryActivity;
import com.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumAdapter;
import unnamed.BaseRecyclerAdapter;
import unnamed.EventTracker2;
import unnamed.GalleryPhotoAdapter;
import unnamed.MediaScanner;

/**
 * 相册页面
 */

public class GalleryFragment extends Fragment implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Bundle keys written by newInstance and read back in readArguments.
     */
    private static final String TAG_TYPE = "TYPE";
    private static final String TAG_ALBUMS_ID = "ALBUMS_ID";

    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every load; whether it is a GalleryPhotoAdapter decides if
     * onMediaUpdated does anything.
     */
    private BaseRecyclerAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Null until setListener is called, and taps are ignored while it is null.
     */
    private SelectionListener listener;
    // 0: 图片, 1: 相册
    private int mediaType;
    /**
     * Null or empty means photos from all albums; onItemClick also passes this to the listener as
     * the allMedia flag.
     */
    private String albumsId;
    /**
     * Replaced by whatever the activity returns in readMediaList; stays an empty list if the
     * activity is missing or finishing at that point.
     */
    private List<MediaBean> mediaList = new ArrayList<>();
    /**
     * Type and album id travel in the arguments Bundle, which the framework restores when it
     * re-creates the fragment, so they outlive the instance fields.
     */
    public static GalleryFragment newInstance(int type, String albumsId) {
        Bundle args = new Bundle();
        args.putInt(TAG_TYPE, type);
        args.putString(TAG_ALBUMS_ID, albumsId);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView and its layout manager must exist before onResume reaches showPhotos or
        // showAlbums, and readArguments must set mediaType and albumsId before loadData branches
        // on them.
        initRecyclerView(view);
        readMediaList();
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without storage permission nothing is scanned and the grid stays empty; scanning again
        // on every resume picks up media added while the fragment was in the background.
        if (PermissionBaseActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadData();
        }
    }

    /**
     * Any mediaType other than 0 or 1 loads nothing.
     */
    public void loadData() {
        if (mediaType == 0) {
            loadPhotos(albumsId);
        } else if (mediaType == 1) {
            loadAlbums();
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_gallery_rv);
        // Starts with 3 columns; showPhotos and showAlbums set the span count again for their own
        // content.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, mediaType stays 0 and albumsId stays null, so the fragment shows
        // photos from all albums.
        if (bundle != null) {
            mediaType = bundle.getInt(TAG_TYPE);
            albumsId = bundle.getString(TAG_ALBUMS_ID);
        }
    }

    /**
     * 读取选中的资源
     */
    private void readMediaList() {
        GalleryActivity activity = (GalleryActivity) getActivity();
        // A missing or finishing activity leaves mediaList as it was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mediaList = activity.getSelectedMedia();
    }

    /**
     * 加载图片
     */
    private void loadPhotos(final String albumId) {
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                // An empty or null album id scans across all albums; getContext is read here on
                // the worker thread.
                final List<MediaBean> mediaList = TextUtils.isEmpty(albumId) ? MediaScanner.scanPhotos(getContext(), null) : MediaScanner.scanPhotosInAlbum(getContext(), albumId);
                Activity activity = getActivity();
                // If the fragment has been detached or the activity is closing, the scan result is
                // dropped instead of being posted.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPhotos(mediaList);
                    }
                });
            }
        });
    }

    private void showPhotos(List<MediaBean> mediaList) {
        layoutManager.setSpanCount(3);
        // The fragment may have been detached between the scan and this UI callback; it then hides
        // itself, and commitNowAllowingStateLoss keeps the transaction from throwing after state
        // has been saved.
        if (getContext() == null) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().hide(GalleryFragment.this).commitNowAllowingStateLoss();
            }
            return;
        }
        adapter = new GalleryPhotoAdapter(this, getContext(), mediaList);
        adapter.setOnItemClickListener(this);
        // The decoration is added only when the list has none yet, so loading again on each resume
        // does not stack extra spacing.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DimenUtils.dp2px(4f), true));
        }
        recyclerView.setAdapter(adapter);
        // Removing before adding keeps a single registration of scrollListener across repeated
        // loads.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 某个资源变更了
     */
    public void onMediaUpdated(MediaBean bean) {
        // Only the photo grid reacts: with a bean only that item is refreshed, and with null the
        // whole list is redrawn.
        if ((adapter instanceof GalleryPhotoAdapter)) {
            if (bean != null) {
                ((GalleryPhotoAdapter) adapter).refreshItem(bean);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    /**
     * 加载相册
     */
    private void loadAlbums() {
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                final List<MediaFileInfo> albums = MediaScanner.scanAlbums(getContext());
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbums(albums);
                    }
                });
            }
        });
    }

    /**
     * 显示相册
     */
    private void showAlbums(List<MediaFileInfo> albums) {
        // Unlike showPhotos, a detached fragment just skips the update here.
        if (getContext() == null) {
            return;
        }
        // Albums use 2 columns with 8dp spacing, against 3 columns and 4dp for photos.
        layoutManager.setSpanCount(2);
        adapter = new AlbumAdapter(getContext(), albums);
        adapter.setOnItemClickListener(this);
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DimenUtils.dp2px(8f), true));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignored until a load has produced an adapter and setListener has been called.
        if (adapter == null || listener == null) {
            return;
        }
        if (mediaType == 0) {
            // allMedia is true when no album id was given, that is, when the grid holds photos
            // from all albums.
            listener.onMediaSelected((MediaBean) adapter.getItem(position), TextUtils.isEmpty(albumsId), position);
        } else if (mediaType == 1) {
            listener.onAlbumSelected((MediaFileInfo) adapter.getItem(position));
        }

        // 按钮上报
        String type = "albums";
        if (mediaType == 0) {
            type = "photo";
        }
        FragmentActivity activity = getActivity();
        // The event name depends on the GalleryActivity: gallery_collage_c if cancelCapture() is
        // true, else gallery_template_c if finishCapture() is true, else gallery_c. eb_key1
        // carries photo or albums, and nothing is sent when the host is another activity.
        if (activity instanceof GalleryActivity) {
            GalleryActivity galleryActivity = (GalleryActivity)activity;
            if (galleryActivity.cancelCapture()) {
                EventTracker2.event("gallery_collage_c")
                        .put("eb_key1", type)
                        .send();
            } else if (galleryActivity.finishCapture()) {
                EventTracker2.event("gallery_template_c")
                        .put("eb_key1", type)
                        .send();
            } else {
                EventTracker2.event("gallery_c")
                        .put("eb_key1", type)
                        .send();
            }
        }
    }


    public interface SelectionListener {
        /**
         * 选中了某个资源
         *
         * @param bean       选中的资源
         * @param allMedia   是否是全部资源
         * @param position   资源位置
         */
        void onMediaSelected(MediaBean bean, boolean allMedia, int position);

        /**
         * 选中了某个相册
         *
         * @param mediaFileInfo 相册的信息
         */
        void onAlbumSelected(MediaFileInfo mediaFileInfo);
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }



    /**
     * 监听上下滑动
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Fires on each change to the idle state, so a fling reports once when it
                    // settles.
                    String type = mediaType == 0 ? "photo" : "albums";
                    EventTracker2.event("gallery_slide_o")
                            .put("eb_key1", type)
                            .send();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offsets each cell so that every gap between columns measures spacing pixels, and the outer
     * edges do too when includeEdge is set, even though a cell's left and right offsets vary by
     * column.
     */
    static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);  // item position
            int column = position % spanCount;  // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 12: column 0 gets left 12, right 4; column
                // 1 gets left 8, right 8; column 2 gets left 4, right 12. Each inner gap is 4+8 or
                // 8+4 = 12, and both edges are 12; integer division rounds when spacing is not a
                // multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount;  // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount;  // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every row's bottom offset forms the gap to
                // the next row.
                if (position < spanCount) {  // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;  // item bottom
            } else {
                // Example with spanCount 3 and spacing 12: column 0 gets left 0, right 8; column 1
                // gets left 4, right 4; column 2 gets left 8, right 0. The inner gaps are again
                // 12, and the outer edges are flush.
                outRect.left = column * spacing / spanCount;  // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount;  // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Without edges, rows after the first get a top offset, and the first row sits
                // flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing;  // item top
                }
            }
        }
    }
    
}
