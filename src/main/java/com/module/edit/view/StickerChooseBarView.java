/*
 * Shows sticker packages as pages of a ViewPager, with a horizontal icon list that acts as tabs
 * kept in step with the pager. initView loads the packages, builds both adapters and links them:
 * an icon click turns the page, and a page change selects and scrolls to the matching icon.
 * Opening a package that is not READY, by icon click, page change or setEnterFuncData, queues its
 * download when the network is up. While the bar is attached, a download listener marks the
 * matching package DOWNLOADING. The expand button sends a click event and asks the store listener
 * for tab 1.
 */
package com.module.edit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.utils.DimenUtils;
import com.module.AppApplication;
import com.module.camera.view.BaseRecyclerView;
import com.module.edit.adapter.StickerIconAdapter;
import com.module.edit.adapter.StickerPackagePagerAdapter;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.edit.controller.EditLayoutTransition;
import com.module.edit.view.base.BaseBarView;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.module.store.activity.StoreActivity;
import com.snail.download.DownloadListener;
import com.snail.utilsdk.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ConfigInitializer;
import unnamed.DetailStatTracker;
import unnamed.DownloadTask;
import unnamed.EventTracker2;

public class StickerChooseBarView extends BaseBarView implements View.OnClickListener {

    private ViewPager viewPager;
    private BaseRecyclerView iconList;
    private StickerIconAdapter iconAdapter;
    private StickerPackagePagerAdapter packageAdapter;
    private LayoutBinder layoutBinder;
    /**
     * Package list from the last initView. The pager adapter, the download listener and
     * setEnterFuncData all read it, and page indexes, icon indexes and list order line up.
     */
    private List<StickerPackageDataBean> packages;
    private ImageView expandButton;
    private StickerAdditiveView stickerAdditiveView;

    public StickerChooseBarView(Context context) {
        super(context);
    }

    public StickerChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.stickers_label);
    }

    @Override
    protected int getEditFun() {
        return R.id.sticker_choose_bar;
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.icon_list};
    }

    @Override
    public void setEnterFuncData(String funcData) {
        super.setEnterFuncData(funcData);
        if (packageAdapter == null) {
            return;
        }
        if (packages == null) {
            return;
        }
        // index is advanced before each comparison, so at the break it holds the match's position.
        // For packages A, B, C with B matching, index goes 0, then 1, and page 1 is shown. With no
        // match, target stays null and the method returns before index is used.
        int index = -1;
        StickerPackageDataBean target = null;
        for (StickerPackageDataBean aPackage : packages) {
            index++;
            if (TextUtils.equals(aPackage.iconPath, funcData)) {
                target = aPackage;
                break;
            }
        }
        if (target == null) {
            return;
        }
        if (index >= 0 && index < packageAdapter.getCount()) {
            viewPager.setCurrentItem(index);
        }

        if (target.state != StickerPackageDataBean.TYPE.READY) {
            // Without a network no download is queued, and downloadRequested keeps its old value.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                target.downloadRequested = true;
                ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER, target.id, target.iconPath, null);
            }
        }
    }

    @Override
    public void resetState() {
        // Returns to the first package page. If the page changes, the page listener then brings
        // the icon list in step.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.view_pager);
        iconList = findViewById(R.id.icon_list);
        expandButton = findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(this);
        // The binder is created only here, so bindLayout must not be called before inflation
        // finishes.
        layoutBinder = new LayoutBinder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Download events reach the bar only while it is attached; detaching removes the listener
        // again.
        ResDownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Relies on initView having set packages and packageAdapter before any download event arrives.
     * Tasks are matched by their task id, the hash of the package's URL.
     */
    private DownloadListener.DownloadListenerAdapter downloadListener = new DownloadListener.DownloadListenerAdapter() {

        @Override
        public void onStart(DownloadTask task) {
            // A start is handled like connecting, so either event marks the package DOWNLOADING.
            onConnecting(task);
        }

        @Override
        public void onConnecting(DownloadTask task) {
            super.onConnecting(task);
            for (StickerPackageDataBean aPackage : packages) {
                if (TextUtils.equals(ResDownloadManager.hashKey(aPackage.id), task.getTaskId())) {
                    aPackage.state = StickerPackageDataBean.TYPE.DOWNLOADING;
                    // The pager is refreshed for each matching package so its page can show the
                    // new state.
                    packageAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    public void setStickerAdditiveView(StickerAdditiveView stickerAdditiveView) {
        // A null view is ignored, and any earlier view stays in place.
        if (stickerAdditiveView == null)
            return;
        this.stickerAdditiveView = stickerAdditiveView;
        // The statistics event name depends on whether the bar serves editing or collage.
        this.stickerAdditiveView.setFucStaticsEventName(barType == BarType.EDIT ? "stcikerbox_c" : "collage_stcikerbox_c");
        // If initView has already run, the view is attached to the current adapter now. Otherwise
        // initView attaches it, so the two calls may come in either order.
        if (packageAdapter != null) {
            packageAdapter.setItemClickListener(this.stickerAdditiveView);
        }
    }

    public void bindLayout(ConstraintLayout content) {
        layoutBinder.bindLayout(content);
        // The Glide memory cache is cleared on every call, including calls the binder ignores.
        Glide.get(getContext()).clearMemory();
    }

    /**
     * Rebuilds both adapters from a freshly loaded package list. It may be called more than once,
     * and each call replaces the previous adapters and listeners.
     */
    public void initView() {
        // The package on show is read from the old adapter before it is replaced below. Reading it
        // afterwards would return whatever package the new list has at that page.
        StickerPackageDataBean shown = packageAdapter == null ? null : packageAdapter.getPackage(viewPager.getCurrentItem());
        packages = new ConfigInitializer().loadStickerPackages();
        packageAdapter = new StickerPackagePagerAdapter();
        packageAdapter.setEventKey(barType == BarType.EDIT ? "sticker_c" : "collage_sticker_c");
        packageAdapter.setPackages(packages);
        List<StickerIconAdapter.IconBean> iconBeans = new ArrayList<>();
        for (StickerPackageDataBean aPackage : packages) {
            StickerIconAdapter.IconBean icon = new StickerIconAdapter.IconBean();
            // The cover resource is always set. A drawable from the package's source is added when
            // a source exists, and any failure while loading it leaves only the cover.
            icon.iconRes = aPackage.coverResId;
            if (aPackage.source != null) {
                try {
                    Resources r = aPackage.source.getResources();
                    int d = aPackage.source.getIconResId();
                    icon.drawable = r.getDrawable(d);
                } catch (Exception e) {
                    // ignore
                }
            }

            if (aPackage.state == StickerPackageDataBean.TYPE.READY) {
                icon.downloadState = StickerIconAdapter.IconBean.TYPE.READY;
            } else {
                icon.downloadState = StickerIconAdapter.IconBean.TYPE.NO_READY;

                // Only packages that are not ready get a download key. It is
                // ResDownloadManager.hashKey(id), the task id that the listener above compares.
                icon.key = ResDownloadManager.hashKey(aPackage.id);
            }

            iconBeans.add(icon);
        }
        iconAdapter = new StickerIconAdapter(getContext(), iconBeans);
        iconList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        iconList.setAdapter(iconAdapter);
        if (iconList.getItemDecorationCount() > 0) {
            iconList.removeItemDecorationAt(0); // a rebuild's gap replaces the last build's
        }
        iconList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each icon gets a 2 dp gap on its right side.
                outRect.right = DimenUtils.dp2px(getContext(), 2);
            }
        });
        // The first icon starts selected, matching the pager's first page; an empty list leaves
        // nothing selected.
        if (iconBeans.size() > 0) {
            iconAdapter.setSelectedIndex(0);
        }
        iconAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selects the icon and turns the pager. When the position is new, onPageSelected
                // then runs as well.
                iconAdapter.setSelectedIndex(position);
                viewPager.setCurrentItem(position);

                // Offline clicks still switch the page but queue no download.
                if (!NetworkUtil.isNetworkAvailable(AppApplication.getAppContext()))
                    return;
                StickerPackageDataBean aPackage = packageAdapter.getPackage(position);
                if (aPackage != null
                        && aPackage.state != StickerPackageDataBean.TYPE.READY) {
                    aPackage.downloadRequested = true;
                    ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER, aPackage.id, aPackage.iconPath, null);
                }
            }
        });
        // viewpager
        packageAdapter.setItemClickListener(stickerAdditiveView);
        // The adapter is set only after its item listener is attached.
        viewPager.setAdapter(packageAdapter);

        if (packages != null && packages.size() > 0) {
            // Only the first package's show is tracked here. The page listener is set afterwards
            // and reports only later page changes.
            DetailStatTracker.trackPackageShow(packageAdapter.getPackage(0).name);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DetailStatTracker.trackPackageShow(packageAdapter.getPackage(position).name);
                // The icon list follows swipes: it scrolls to the page's icon and selects it.
                iconList.scrollToPosition(position);
                iconAdapter.setSelectedIndex(position);
                if (!NetworkUtil.isNetworkAvailable(AppApplication.getAppContext()))
                    return;
                StickerPackageDataBean aPackage = packageAdapter.getPackage(position);
                if (aPackage != null) {
                    if (aPackage.state != StickerPackageDataBean.TYPE.READY) {
                        aPackage.downloadRequested = true;
                        // The pager is refreshed before the download is queued, so the page can
                        // reflect downloadRequested.
                        packageAdapter.notifyDataSetChanged();
                        ResDownloadManager.getInstance().enqueueDownload(LocalResManager.ResType.STICKER, aPackage.id, aPackage.iconPath, null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A rebuild (a pack installed) keeps the package on show.
        if (shown != null) {
            // This goes through setEnterFuncData, so against the new list it restores the shown
            // page. If that package is not ready and the network is up, it also queues its
            // download again.
            setEnterFuncData(shown.iconPath);
        }
    }

    /**
     * Time of the last accepted click in ms. It is 0 until the first click, so the first click
     * always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // ignore rapid repeated clicks
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        } else {
            // Only accepted clicks update this. After a click accepted at 1000 ms, a click at 1200
            // is dropped (200 < 300) and one at 1350 passes (350).
            lastClickTime = System.currentTimeMillis();
            if (barType == BarType.EDIT) {
                EventTracker2.event("sticker_shop_c").send();
            } else if (barType == BarType.COLLAGE) {
                EventTracker2.event("collage_sticker_shop_c").send();
            }
            if (storeEnterListener != null) {
                // Tab index 1 is passed to the store listener. With no listener set, only the
                // event is sent.
                storeEnterListener.onTabSelected(1);
            }
        }
    }

    private StoreActivity.TabSelectListener storeEnterListener;

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        this.storeEnterListener = listener;
    }

    /**
     * Keeps the first ConstraintLayout it is given, together with a ConstraintSet copy of that
     * layout's constraints.
     */
    static class LayoutBinder {

        private ConstraintLayout layout;
        private ConstraintSet constraintHelper;
        private EditLayoutTransition.ContentTransitionSet contentTransitionSet;
        private boolean initialized;

        LayoutBinder() {
            constraintHelper = new ConstraintSet();
            contentTransitionSet = new EditLayoutTransition.ContentTransitionSet();
        }

        void bindLayout(ConstraintLayout layout) {
            // Only the first layout is taken; any later call, even with a different layout,
            // returns at once.
            if (initialized)
                return;
            this.layout = layout;
            // Apply constraint

            constraintHelper.clone(layout);

            initialized = true;
        }

    }
}
