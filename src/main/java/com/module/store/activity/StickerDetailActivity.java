/*
 * Shows one sticker pack's detail page and lets the user download or apply it through the download
 * button. The pack comes either from a serialized store item, whose images are URLs, or from a
 * local zip plugin, whose images are resource ids. onCreate picks the source from the intent,
 * closes at once if neither source is usable, then builds the views and registers on the event
 * bus. After a package-changed event for this pack, applying it or leaving by the back icon first
 * tries a rewarded ad, and the reward callback finishes the apply or the exit. Grid and popup
 * pager show the same images, so a tapped grid cell opens the popup at that position.
 */
package com.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.utils.DimenUtils;
import com.module.AppApplication;
import com.module.gallery.view.SquareImageView;
import com.module.store.LocalResManager;
import com.module.store.bean.StickerItemBean;
import com.module.store.view.BannerImageView;
import com.module.store.view.ClipViewPager;
import com.module.store.view.StoreDownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import unnamed.BitmapLoader;
import unnamed.CloseEvent;
import unnamed.EventTracker2;
import unnamed.ImageSpanFactory;
import unnamed.PackageChangedEvent;
import unnamed.PageScaleTransformer;
import unnamed.PluginContext;
import unnamed.ViewHolder;
import unnamed.BaseRecyclerAdapter;

public class StickerDetailActivity extends BaseStoreResDetailActivity implements StoreDownloadButton.ApplyInterceptor {

    private ImageView backImage;
    /**
     * True when opened from the home screen; close events are then ignored, and the flag is passed
     * on to the manage screen.
     */
    private boolean fromHome;
    /**
     * Store item from the intent; null when the page was opened with a zip path.
     */
    private StickerItemBean stickerItem;
    /**
     * Key that package-changed events are matched against: the item's package name or the plugin
     * key.
     */
    private String packageName;
    private String categoryName;
    private ClipViewPager popupViewPager;
    private StoreDownloadButton downloadButton;
    private View popupContainer;
    /**
     * Created only when a zip path extra is present and cleared in onDestroy; the preview adapters
     * skip loading when it is null or not ready.
     */
    private PluginContext zipPluginContext;
    private ImageView localImage;
    /**
     * True between onStart and onStop; shouldSkipApply offers an ad only while the page is
     * visible.
     */
    private boolean started;
    /**
     * Set once an ad has been shown, so onBackClick does not offer another one.
     */
    private boolean rewardRequested;
    /**
     * Set by a matching package-changed event; neither ad path runs before it.
     */
    private boolean rewardUnlocked;
    /**
     * Time of the last shown ad in milliseconds; shouldSkipApply waits more than 5000 ms after it
     * before showing another.
     */
    private long lastRewardTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        stickerItem = (StickerItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String zipContextPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // An empty or missing path gives no plugin context.
        zipPluginContext = TextUtils.isEmpty(zipContextPath) ? null : new PluginContext(zipContextPath);

        // With neither source there is nothing to show, so the page finishes before setContentView
        // and touches no views.
        if (stickerItem == null && zipPluginContext == null) {
            finish();
            return;
        }

        // A plugin that is not ready also closes the page, because initViews reads covers, titles
        // and image ids from it.
        if (zipPluginContext != null && !zipPluginContext.isReady()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_sticker_detail);
        initViews();
        EventBus.getDefault().register(this);
        // Resolved after the checks above, so when stickerItem is null, zipPluginContext is known
        // to be non-null and ready.
        packageName = stickerItem == null ? zipPluginContext.getKey() : stickerItem.packageName;
        // A missing category name is reported as "unknown".
        EventTracker2.event("shop_detail_show_s")
                .put("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .put("eb_key2", packageName)
                .send();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        zipPluginContext = null;
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        if (fromHome) {
            return; // 从首页进入时不关闭
        }
        finish();
    }

    @Subscribe
    public void onEvent(PackageChangedEvent event) {
        // Only an event for this page's package unlocks the reward path; events with empty names
        // are ignored.
        if (event != null && !TextUtils.isEmpty(event.getPackageName())) {
            if (event.getPackageName().equals(packageName)) {
                rewardUnlocked = true;
            }
        }
    }

    @Override
    public boolean shouldSkipApply() {
        if (rewardUnlocked && started && System.currentTimeMillis() - lastRewardTime > 5000) {
            // The id given here must match the one used in the second showAd, or the reward would
            // reach no callback.
            boolean shown = AdManager.getInstance().showAd(1090, this);
            if (shown) {
                // The timestamp moves only when an ad was actually shown, so a failed attempt does
                // not start the 5000 ms wait.
                lastRewardTime = System.currentTimeMillis();
            }
            if (shown) {
                rewardRequested = true;
                AdManager.getInstance().showAd(1090, new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                    @Override
                    public void onReward() {
                        if (downloadButton != null) {
                            // Repeats the interrupted apply once the reward is earned; the null
                            // check covers a button that was never set up.
                            downloadButton.applyFromDialog();
                        }
                    }
                }, 1090));
                return true;
            }
        }
        return false;
    }

    public void onBackClick() {
        // Runs for the back icon only; the system back key goes through onBackPressed and closes
        // directly. If an ad is shown, the page stays open until the reward callback finishes it;
        // if none can be shown, it closes at once.
        if (rewardUnlocked && !rewardRequested) {
            boolean shown = AdManager.getInstance().showAd(1090, this);
            if (shown) {
                rewardRequested = true;
                AdManager.getInstance().showAd(1090, new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                    @Override
                    public void onReward() {
                        finish();
                    }
                }, 1090));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop to track visibility for shouldSkipApply.
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_img);
        localImage = (ImageView) findViewById(R.id.local_img);
        backImage.setImageResource(R.drawable.ico_back_white);
        localImage.setImageResource(R.drawable.icon_manage_white);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        localImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerItem == null) {
                    finish();
                }
                EventTracker2.event("shop_manage_c").put("eb_key1", "sticker_detail").send();
                LocalResManagerActivity.start(StickerDetailActivity.this, LocalResManager.ResType.STICKER, fromHome);
            }
        });
        localImage.setVisibility(View.GONE);

        BannerImageView banner = (BannerImageView) findViewById(R.id.banner);
        TextView title = (TextView) findViewById(R.id.sticker_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sticker_recycler_view);
        // Four columns, with 35 dp of spacing shared out per column by GridSpacingItemDecoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DimenUtils.dp2px(this, 35)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        popupContainer = findViewById(R.id.popup_container);
        popupViewPager = (ClipViewPager) findViewById(R.id.popup_view_pager);
        popupViewPager.setPageMargin(DimenUtils.dp2px(this, 28));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupViewPager.getLayoutParams();
        // Centres a 158 dp wide pager by giving each side half of the leftover width; for example,
        // if 158 dp is 474 px on a 1080 px screen, each margin is 303 px.
        lp.leftMargin = (DimenUtils.getScreenWidth(this) - DimenUtils.dp2px(AppApplication.getAppContext(), 158))/2;
        lp.rightMargin = lp.leftMargin;
        popupViewPager.setLayoutParams(lp);
        // Neighbouring pages show in the side margins, and the transformer receives 0.72 as its
        // factor.
        popupViewPager.setPageTransformer(false, new PageScaleTransformer(0.72f));

        downloadButton = (StoreDownloadButton) findViewById(R.id.download_btn);
        // Sets this activity as the apply interceptor, so the button can consult shouldSkipApply
        // before applying.
        downloadButton.setApplyFromInterceptor(1,this);
        downloadButton.setStaticsPageName(categoryName);
        // Touches anywhere in the popup are forwarded to the pager, so swipes in the side margins
        // still move it.
        popupContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return popupViewPager.dispatchTouchEvent(event);
            }
        });
        ImageView popupClose = (ImageView) findViewById(R.id.popup_close);
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the popup; the pager keeps its adapter and current page for
                // the next open.
                popupContainer.setVisibility(View.INVISIBLE);
            }
        });

        // Store items load by URL with Glide, plugin items from the plugin's resources by id; each
        // branch sets a matching grid and pager adapter so their positions line up.
        if (stickerItem != null) {
            Glide.with(this).load(stickerItem.previewUrlList.get(0)).into(banner);
            title.setText(stickerItem.title);
            recyclerView.setAdapter(new StickerUrlAdapter(this, stickerItem.stickerUrlList));
            popupViewPager.setAdapter(new UrlPagerAdapter(stickerItem.stickerUrlList));
            downloadButton.setResource(LocalResManager.ResType.STICKER, stickerItem.downloadUrl, stickerItem.packageName, stickerItem.pluginVersion);
            downloadButton.setPaidInfo(stickerItem.needReward, stickerItem.storeImageUrl);
        } else {
            banner.setImageDrawable(zipPluginContext.getResources().getDrawable(zipPluginContext.getCoverIds().get(0)));
            title.setText(zipPluginContext.getTitle());
            recyclerView.setAdapter(new PreviewImageAdapter(this, zipPluginContext.getImageIds()));
            popupViewPager.setAdapter(new PreviewPagerAdapter(zipPluginContext.getImageIds()));
            downloadButton.setResourceInfo(LocalResManager.ResType.STICKER, zipPluginContext);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only when a scroll comes to rest, not for each scroll step.
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    return;

                EventTracker2.event("detail_stickers_slide_o").send();
            }
        });

        ImageSpanFactory.applyStyle(title);
    }

    /**
     * Opens the store-item variant; no zip path is set, so onCreate relies on the serialized item.
     */
    public static void start(Context context, StickerItemBean item, boolean fromHome, String categoryName) {
        Intent intent = new Intent(context, StickerDetailActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", item);
        intent.putExtra("intent_key_enter_from_home", fromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", categoryName);
        context.startActivity(intent);
    }

    /**
     * Opens the plugin variant; no category name is passed, so the show event reports "unknown".
     */
    public static void startWithZipPath(Context context, String zipPath, boolean fromHome) {
        Intent intent = new Intent(context, StickerDetailActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", zipPath);
        intent.putExtra("intent_key_enter_from_home", fromHome);
        context.startActivity(intent);
    }

    //region Adapters

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            } else {
                outRect.top = DimenUtils.dp2px(AppApplication.getAppContext(), 28);
            }
        }
    }

    class UrlPagerAdapter extends PagerAdapter {

        /**
         * Private copy of the URL list; it stays null when given null, which gives a count of
         * zero.
         */
        private List<String> pageUrls;
        private int itemSize;

        UrlPagerAdapter(List<String> pageUrls) {
            this.itemSize = DimenUtils.dp2px(AppApplication.getAppContext(), 110);
            if (pageUrls != null) {
                this.pageUrls = new ArrayList<>();
                this.pageUrls.addAll(pageUrls);
            }
        }

        @Override
        public int getCount() {
            return pageUrls == null ? 0 : pageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // Each page is a fixed 110 dp square view added straight to the pager container.
            container.addView(imageView, itemSize, itemSize);
            Glide.with(container.getContext()).load(pageUrls.get(position)).placeholder(R.drawable.icon_photo_default).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewGroup parent = container;
            parent.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key returned from instantiateItem.
            return view == o;
        }
    }

    class PreviewPagerAdapter extends PagerAdapter {

        private List<Integer> pageImages;
        private int itemSize;

        PreviewPagerAdapter(List<Integer> pageImages) {
            this.itemSize = DimenUtils.dp2px(AppApplication.getAppContext(), 110);
            if (pageImages != null) {
                this.pageImages = new ArrayList<>();
                this.pageImages.addAll(pageImages);
            }
        }

        @Override
        public int getCount() {
            return pageImages == null ? 0 : pageImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // The placeholder stays in view when the plugin is gone or not ready, and until the
            // bitmap load replaces it.
            imageView.setImageResource(R.drawable.icon_photo_default);
            container.addView(imageView, itemSize, itemSize);
            if (zipPluginContext != null && zipPluginContext.isReady()) {
                BitmapLoader.load(imageView, zipPluginContext.getResources(), pageImages.get(position), itemSize, itemSize);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewGroup parent = container;
            parent.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    class PreviewImageAdapter extends BaseRecyclerAdapter<Integer> {

        private int imageSize;

        public PreviewImageAdapter(Context context, List<Integer> imageIds) {
            super(context, imageIds);
            // Grid thumbnails are decoded at 90 dp square.
            imageSize = DimenUtils.dp2px(this.context, 90);
        }

        @Override
        protected View onCreateItemView(int viewType) {
            SquareImageView imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, Integer imageId) {
            ImageView imageView = (ImageView) holder.getItemView();
            if (zipPluginContext != null && zipPluginContext.isReady()) {
                BitmapLoader.load(imageView, zipPluginContext.getResources(), imageId, imageSize, imageSize);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    // A grid position is also the popup position, because both adapters receive
                    // the same image list.
                    popupViewPager.setCurrentItem(position, true);
                    EventTracker2.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    class StickerUrlAdapter extends BaseRecyclerAdapter<String> {

        public StickerUrlAdapter(Context context, List<String> stickerUrlList) {
            super(context, stickerUrlList);
        }

        @Override
        protected View onCreateItemView(int viewType) {
            SquareImageView imageView = new SquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, String imageUrl) {
            ImageView imageView = (ImageView) holder.getItemView();
            // The placeholder is set first so a recycled cell does not keep showing its previous
            // image while Glide loads.
            imageView.setImageResource(R.drawable.icon_photo_default);
            Glide.with(context).load(imageUrl).placeholder(R.drawable.icon_photo_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    popupViewPager.setCurrentItem(position, true);
                    EventTracker2.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    //endregion

    @Override
    public String getPageName() {
        return null;
    }
}
