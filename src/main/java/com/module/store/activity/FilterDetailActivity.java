/*
 * Shows the store detail page for one filter pack, built either from a store bean (preview images
 * fetched by URL) or from a local plugin file whose previews are resource ids inside that plugin.
 * onCreate picks the source from the launching intent. initViews fills a pager where each page
 * pairs two images in one contrast view, and a page change updates the filter name shown below it.
 * The download button calls shouldSkipApply before applying, which may show a rewarded ad and then
 * apply only from the reward callback. EventBus events mark the pack ready when its package
 * changes, and close the page unless it was opened from home.
 */
package com.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.library.gpuimage.IPluginFilter;
import com.library.ultraviewpager.UltraViewPager;
import com.library.utils.DimenUtils;
import com.module.store.LocalResManager;
import com.module.store.bean.FilterItemBean;
import com.module.store.view.ClipUltraViewPager;
import com.module.store.view.FilterContrastView;
import com.module.store.view.StoreDownloadButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import unnamed.BitmapLoader;
import unnamed.CloseEvent;
import unnamed.EventTracker2;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.ImageSpanFactory;
import unnamed.PackageChangedEvent;
import unnamed.PageScaleTransformer;
import unnamed.FilterPlugin;

public class FilterDetailActivity extends BaseStoreResDetailActivity implements StoreDownloadButton.ApplyInterceptor {

    private ImageView backImageView;
    private ImageView localImageView;
    private ClipUltraViewPager viewPager;

    private StoreDownloadButton downloadButton;
    private TextView filterSetNameView;

    private FilterItemBean filterBean;
    /**
     * Local plugin source; non-null only when the intent carried a non-empty plugin path. Whenever
     * filterBean is non-null it takes precedence over this in onCreate and initViews.
     */
    private FilterPlugin zipPluginContext;

    private boolean enterFromHome;

    /**
     * Set by a PackageChangedEvent for currentPackage. Until then, neither shouldSkipApply nor
     * handleBackClick calls showAd.
     */
    private boolean pluginReady;

    /**
     * Set whenever either path gets true from showAd. Only handleBackClick reads it, so back
     * offers at most one ad per page, while apply is limited only by the lastAdTime gap.
     */
    private boolean adShown;

    /**
     * Wall-clock time of the last showAd call in shouldSkipApply that returned true. It starts at
     * zero, so the first check always passes the 5000 ms gap.
     */
    private long lastAdTime;

    /**
     * Set in onStart and cleared in onStop, so shouldSkipApply offers ads only between those two
     * callbacks.
     */
    private boolean isStarted;

    private String categoryName;
    /**
     * Package name from the bean, or the plugin key when there is no bean. It is compared with
     * PackageChangedEvent and reported in analytics.
     */
    private String currentPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);

        filterBean = (FilterItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String zipPluginContextPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // A plugin is only constructed for a non-empty path; an absent or empty path leaves it
        // null.
        zipPluginContext = TextUtils.isEmpty(zipPluginContextPath) ? null : new FilterPlugin(zipPluginContextPath);

        // With neither source there is nothing to show, and a plugin that reports not ready is
        // rejected too. Both cases return before setContentView, so no views are built and no
        // EventBus registration happens.
        if (filterBean == null && zipPluginContext == null) {
            finish();
            return;
        }

        if (zipPluginContext != null && !zipPluginContext.isReady()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_filter_detail);
        initViews();
        EventBus.getDefault().register(this);
        currentPackage = (filterBean == null ? zipPluginContext.getKey() : filterBean.packageName);

        // startWithPath sends no category name, so pages opened that way report "unknown" here.
        EventTracker2.event("shop_detail_show_s")
                .put("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .put("eb_key2", currentPackage)
                .send();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Subscribe
    public void onEvent(PackageChangedEvent event) {
        // Only an event naming this page's package sets pluginReady. No code here resets it, so it
        // stays true for the rest of the page's life.
        if (event != null && !TextUtils.isEmpty(event.getPackageName()) && event.getPackageName().equals(currentPackage)) {
            pluginReady = true;
        }
    }

    /**
     * Called by the download button, which is registered as interceptor in initViews. It returns
     * true only when showAd returned true, and in that case applyFromDialog runs from the reward
     * callback.
     */
    @Override
    public boolean shouldSkipApply() {
        // All three conditions must hold: the package changed, the activity is started, and more
        // than 5000 ms have passed since the last ad. Example: an ad shown at t=10000 ms blocks
        // this branch until t exceeds 15000.
        if (pluginReady && isStarted && System.currentTimeMillis() - lastAdTime > 5000) {
            // The result of this first call decides everything below. The second showAd call, with
            // the reward wrapper, runs only when it is true.
            boolean adReady = AdManager.getInstance().showAd(1090, this);
            if (adReady) {
                lastAdTime = System.currentTimeMillis();
            }
            if (adReady) {
                adShown = true;
                AdManager.getInstance().showAd(1090,
                        new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                            @Override
                            public void onReward() {
                                if (downloadButton != null) {
                                    downloadButton.applyFromDialog();
                                }
                            }
                        }, 1090));
                return true;
            }
        }

        return false;
    }

    /**
     * When an ad is shown, finish runs only from the reward callback. In every other case,
     * including a second back press after an ad, the page finishes immediately.
     */
    public void handleBackClick() {
        if (pluginReady && !adShown) {
            boolean adShowing = AdManager.getInstance().showAd(1090, this);
            if (adShowing) {
                adShown = true;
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
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Both branches read index 0 to label the first page, so they expect the name list or the
     * plugin's filter list to hold at least one entry.
     */
    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        localImageView = (ImageView) findViewById(R.id.local_img);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackClick();
            }
        });
        localImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterBean == null) {
                    finish();
                }
                EventTracker2.event("shop_manage_c").put("eb_key1", "filter_detail").send();
                LocalResManagerActivity.start(FilterDetailActivity.this, LocalResManager.ResType.FILTER, enterFromHome);
            }
        });
        localImageView.setVisibility(View.GONE);

        viewPager = (ClipUltraViewPager) findViewById(R.id.view_pager);
        // The same 21 dp value is reused, negated, as the bottom margin of the page indicator
        // below.
        int margin = DimenUtils.dp2px(this, 21.0F);

        viewPager.setPageMargin(margin);

        viewPager.setPageTransformer(false, new PageScaleTransformer(0.853F));
        // Touches on the surrounding container are forwarded to the pager, so swipes that start
        // outside the pager's own bounds still turn pages.
        findViewById(R.id.view_pager_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        TextView nameView = (TextView) findViewById(R.id.filter_name);
        downloadButton = (StoreDownloadButton) findViewById(R.id.download_btn);
        // Registers this activity as the apply interceptor, so the button can call
        // shouldSkipApply.
        downloadButton.setApplyFromInterceptor(1, this);
        downloadButton.setStaticsPageName(categoryName);
        filterSetNameView = (TextView) findViewById(R.id.filter_set_name);
        if (filterBean != null) {
            // The URL list holds two images per page, so its size counts images, not pages.
            viewPager.setAdapter(new UrlPairPagerAdapter(this, filterBean.detailPreviewImgList));
            nameView.setText(filterBean.title);
            filterSetNameView.setText(filterBean.detailNameList.get(0));
            downloadButton.setResource(LocalResManager.ResType.FILTER,
                    filterBean.downloadUrl, filterBean.packageName, filterBean.pluginVersion);
            downloadButton.setPaidInfo(filterBean.needReward, filterBean.squareBannerUrl);
            // The indicator is only built when there is more than one preview image. The plugin
            // branch uses the same test on its preview ids.
            if (filterBean.detailPreviewImgList.size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setItemSpacing(DimenUtils.dp2px(this, 6.0F))
                        .setMargin(0, 0, 0, -DimenUtils.dp2px(this, 21.0F))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        } else {
            // Preview ids come in pairs like the URL list. Page names come from the plugin's
            // filter list instead of a comma-separated name list.
            viewPager.setAdapter(new ResourcePairPagerAdapter(this, zipPluginContext.getPreviewIds()));
            nameView.setText(zipPluginContext.getTitle());
            filterSetNameView.setText(((IPluginFilter) zipPluginContext.getFilters().get(0)).getFilterName());
            downloadButton.setResourceInfo(LocalResManager.ResType.FILTER, zipPluginContext);
            if (zipPluginContext.getPreviewIds().size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setItemSpacing(DimenUtils.dp2px(this, 6.0F))
                        .setMargin(0, 0, 0, -DimenUtils.dp2px(this, 21.0F))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // One label per page: page 2 shows the name at index 2, while its images are
                // entries 4 and 5 of the preview list.
                if (filterBean != null) {
                    filterSetNameView.setText(filterBean.detailNameList.get(position));
                } else {
                    filterSetNameView.setText(((IPluginFilter) zipPluginContext.getFilters().get(position)).getFilterName());
                }
                EventTracker2.event("detail_filters_slide_o").send();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ImageSpanFactory.applyStyle(nameView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CloseEvent closeEvent) {
        // Pages opened from home ignore the close event and stay open.
        if (enterFromHome) {
            return;
        }
        finish();
    }

    /**
     * Pager over image URLs. Page p shows urls[2p] as the source bitmap and urls[2p+1] as the
     * destination bitmap of a single contrast view.
     */
    class UrlPairPagerAdapter extends PagerAdapter {

        private Context context;
        private List<String> urls;
        private LayoutInflater inflater;

        public UrlPairPagerAdapter(Context context, List<String> urls) {
            this.inflater = LayoutInflater.from(context);
            this.urls = urls;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = (FilterContrastView) view.findViewById(R.id.filter_contrast_view);
            // The placeholder is shown CENTER_INSIDE. Whichever bitmap arrives first switches the
            // view to CENTER_CROP for the loaded images.
            contrastView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(context)
                    .load(urls.get(position * 2))
                    .asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setSrcBitmap(resource);
                        }
                    });
            Glide.with(context)
                    .load(urls.get(position * 2 + 1))
                    .asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setDstBitmap(resource);
                        }
                    });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * With an odd count, the last image has no partner and is left out: five URLs give two
         * pages.
         */
        @Override
        public int getCount() {
            // 每页显示一对图片
            return urls == null ? 0 : urls.size() / 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    /**
     * Pairs images the same way as UrlPairPagerAdapter, but decodes resource ids with BitmapLoader
     * instead of loading URLs.
     */
    class ResourcePairPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Integer> resIds;
        private LayoutInflater inflater;

        public ResourcePairPagerAdapter(Context context, List<Integer> resIds) {
            this.inflater = LayoutInflater.from(context);
            this.resIds = resIds;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = (FilterContrastView) view.findViewById(R.id.filter_contrast_view);
            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder comes from the app's own resources. Both onFailure callbacks do
            // nothing, so a failed load leaves the view as it was.
            contrastView.setImageResource(R.drawable.icon_photo_default);
            // Preview ids belong to the plugin, so they are resolved against the plugin's
            // Resources rather than this activity's.
            Resources resources = zipPluginContext.getResources();
            BitmapLoader.load(new BitmapLoader.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    contrastView.setSrcBitmap(bitmap);
                }

                @Override
                public void onFailure() {

                }
            }, resources, this.resIds.get(position * 2));

            BitmapLoader.load(new BitmapLoader.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    contrastView.setDstBitmap(bitmap);
                }

                @Override
                public void onFailure() {

                }
            }, resources, this.resIds.get(position * 2 + 1));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // 每页显示一对图片
            return resIds == null ? 0 : resIds.size() / 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Bean-based launch. The tab name becomes the category reported in analytics and passed to the
     * download button.
     */
    public static void startWithBean(Context context, FilterItemBean filterItemBean, boolean isFromHome, String tabName) {
        Intent intent = new Intent(context, FilterDetailActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", filterItemBean);
        intent.putExtra("intent_key_enter_from_home", isFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", tabName);
        context.startActivity(intent);
    }

    /**
     * Path-based launch for a local plugin; onCreate finishes at once if the plugin at this path
     * is not ready.
     */
    public static void startWithPath(Context context, String zipPluginContextPath, boolean isFromHome) {
        Intent intent = new Intent(context, FilterDetailActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", zipPluginContextPath);
        intent.putExtra("intent_key_enter_from_home", isFromHome);
        context.startActivity(intent);
    }
}
