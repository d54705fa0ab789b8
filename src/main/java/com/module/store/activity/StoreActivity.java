/*
 * Runs a store screen that shows resource categories as tabs in a ViewPager and reacts to
 * resources being picked. Tabs are first built from the data ShopDataManager already holds, then
 * refreshed, and the load callbacks rebuild or hide the empty view. Picks arrive as CloseEvents
 * over EventBus, and storeType, read from the launch intent, decides the response: open a gallery
 * deep link, finish, or apply a template to the media passed in, sometimes after a confirm or
 * notice dialog. A static counter shared by all instances, the paused flag and a per-tab
 * PageTracker tie the lifecycle callbacks to event handling and page-time tracking.
 */
package com.module.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.utils.DimenUtils;
import com.library.utils.SpanUtils;
import com.module.camera.view.LongTimeLoadingView;
import com.module.db.Template;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.gallery.controller.GalleryActivity;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.bean.StorePageBean;
import com.module.store.view.StoreEmptyContentView;
import com.module.store.view.TabPageIndicator;
import com.module.template.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import kotlin.jvm.functions.Function1;
import unnamed.CloseEvent;
import unnamed.ConfirmDialog;
import unnamed.EventTracker2;
import unnamed.ImageSpanFactory;
import unnamed.PageDataNode;
import unnamed.PageTracker;
import unnamed.StoreDataLoader;
import unnamed.StorePagerAdapter;
import unnamed.TemplateChangedEvent;

/**
 * Acts as the empty view's retry listener through onCenterClick and as ShopDataManager's load
 * callback through notifySuccess and notifyError, so it must be removed from the manager in
 * onDestroy.
 */
public class StoreActivity extends BaseActivity implements StoreEmptyContentView.TryAgainListener, StoreDataLoader.DataLoadCallback<PageDataNode> {
    private static final String TAG = StoreActivity.class.getName();
    private View topBar;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private StoreEmptyContentView emptyView;
    private LongTimeLoadingView loadingView;
    /**
     * Filled by StorePageParser.parseTabs and handed to each new pager adapter; whether it is
     * empty decides between the loading or empty state and the tabs.
     */
    private List<StorePageBean> categories = new ArrayList<>();
    /**
     * storeType holds an EnterStoreType ordinal and is compared with ordinal() values;
     * initialTabType is the raw EnterTabType extra, which selectInitialTab maps to a page.
     */
    private int storeType, initialTabType;
    /**
     * Media chosen before entering; a template is applied directly only when its resource count
     * equals this list's size.
     */
    private ArrayList<MediaBean> selectedMedia = new ArrayList<>();
    private ConfirmDialog noticeDialog;
    private ConfirmDialog editConfirmDialog;
    /**
     * Stays "shop" until a page title is known, then becomes "shop_" plus the title; getPageName
     * returns it and the manage click sends it.
     */
    private String currentTabName = "shop";
    /**
     * Time of the last accepted page selection, used to drop selections that follow within 200 ms.
     */
    private long lastPageChangeTime;
    /**
     * Times how long the current tab is shown; paused and resumed with the activity and replaced
     * on each accepted page change.
     */
    private PageTracker pageViewTimer;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A selection at t=1000 after one accepted at t=900 is dropped, so the show event and
            // timer swap happen once per burst; the initial value of 0 lets the first selection
            // through.
            if (System.currentTimeMillis() - lastPageChangeTime > 200 && viewPager.getAdapter() != null) {
                CharSequence title = viewPager.getAdapter().getPageTitle(position);
                currentTabName = "shop_" + (title == null ? "unknown" : title.toString());
                EventTracker2.event("shop_show_s").put("eb_key1", title == null ? "unknown" : title.toString()).send();
                lastPageChangeTime = System.currentTimeMillis();
                // A new timer is only swapped in when initViews already created one, which happens
                // only if the adapter had a page then; otherwise page changes send the show event
                // but track no time.
                if (pageViewTimer != null) {
                    pageViewTimer.stop();
                    pageViewTimer = new PageTracker(currentTabName);
                    pageViewTimer.start();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Number of StoreActivity instances created and not yet destroyed, shared across instances;
     * onEvent reads it to tell whether another store is open.
     */
    private static int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted before the intent check, so an instance that finishes early is still balanced by
        // the decrement in onDestroy.
        openCount += 1;
        setContentView(R.layout.activity_store);
        // Registered before the possible early finish, which stays paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        if (this.getIntent() == null) {
            finish();
            return;
        }
        // A missing store type makes the screen behave as entered from HOME, and a missing tab
        // type selects the first page.
        storeType = this.getIntent().getIntExtra("EnterStoreType", EnterStoreType.HOME.ordinal());
        initialTabType = this.getIntent().getIntExtra("EnterTabType", 0);
        ArrayList<MediaBean> bundleExtra = this.getIntent().getParcelableArrayListExtra("select_path_list");
        if (bundleExtra != null) {
            selectedMedia = bundleExtra;
        }
        // Builds tabs from cached data so the pager can show at once; the refresh result later
        // reaches notifySuccess or notifyError.
        StorePageParser.parseTabs(categories, ShopDataManager.getInstance().getData());
        initViews();
        ShopDataManager.getInstance().refresh();
        ShopDataManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openCount -= 1;
        // Keeps the shared counter from going below zero.
        if (openCount < 0) {
            openCount = 0;
        }
        // Open dialogs are dismissed and released as the activity ends; any exception while
        // dismissing is only printed.
        try {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = null;
            if (editConfirmDialog != null && editConfirmDialog.isShowing()) {
                editConfirmDialog.dismiss();
            }
            editConfirmDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopDataManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    private boolean paused;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        // Events with source 2 are ignored here; source 1 lets dialogs attach to the top activity
        // instead of this store.
        if (event.source == 2) {
            return;
        }
        if (storeType == EnterStoreType.HOME.ordinal()) {
            // A paused instance returns while more than one store is open, so a store in the
            // background does not also launch the target.
            if (this.paused && openCount > 1) {
                return;
            }
            // Stays null for resource types other than sticker and filter; templates return early
            // after opening the template gallery.
            String data = null;
            if (event.resType == LocalResManager.ResType.STICKER) {
                data = GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar, event.resName);
            } else if (event.resType == LocalResManager.ResType.FILTER) {
                data = GalleryActivity.buildRouterUrl(R.id.filter_bar, event.resName);
            } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
                GalleryActivity.startForTemplateDefault(StoreActivity.this, event.resName, null);
                return;
            }
            try {
                final String targetUrl = data;
                // With an ad available for slot 1089, the target is opened only from onReward;
                // if no reward is granted, nothing is launched.
                if (data != null && AdManager.getInstance().hasAd(1089, this)) {
                    AdManager.getInstance().showAd(1089, new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                        @Override
                        public void onReward() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            startActivity(intent);
                        }
                    }, 1089));
                } else {
                    // Without an ad the target opens directly; any exception thrown in this block
                    // is caught and printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (storeType == EnterStoreType.EDIT.ordinal()) {
            // Entered from EDIT, any accepted event simply closes the store.
            finish();
        } else if (storeType == EnterStoreType.EDIT_FROM_NORMAL.ordinal()) {
            // For EDIT_FROM_NORMAL only templates are handled; any other resource type closes the
            // store.
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // When this call returns true the user must confirm first; confirming saves the
                // edited image and applies the template with that image added.
                if (PictureEditActivity.onCenterClick()) {
                    // An earlier confirm dialog still on screen is dismissed, so only one is open.
                    if (editConfirmDialog != null && editConfirmDialog.isShowing()) {
                        editConfirmDialog.dismiss();
                        editConfirmDialog = null;
                    }
                    Activity topActivity = ActivityStack.getTopActivity();
                    // For source 1 the dialog is placed on the current top activity when it is
                    // still alive, otherwise on this store.
                    if (topActivity != null && !topActivity.isFinishing() && event.source == 1) {
                        editConfirmDialog = new ConfirmDialog(topActivity);
                    } else {
                        editConfirmDialog = new ConfirmDialog(this);
                    }
                    // ConfirmDialog takes Kotlin Function1 handlers; invoke casts its argument to
                    // View and returns the result of onInvoke, here null.
                    editConfirmDialog.setNegativeButton(R.string.dialog_btn_no, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onInvoke((View) o);
                        }

                        public Unit onInvoke(View view) {
                            EventTracker2.event("template_photo_cancel_c").send();
                            editConfirmDialog.dismiss();
                            return null;
                        }
                    });
                    editConfirmDialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onInvoke((View) o);
                        }

                        public Unit onInvoke(View view) {
                            EventTracker2.event("template_photo_ok_c").send();
                            // While saving, the loading view is visible; initViews made it
                            // clickable and focusable, so it takes touches meant for the screen
                            // below.
                            PictureEditActivity.saveEditedImage(new PictureEditActivity.SaveCallback() {
                                @Override
                                public void onStart() {
                                    loadingView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSaved(MediaBean mediaBean) {
                                    // The TemplateChangedEvent is posted and loading hidden before
                                    // the saved image is used.
                                    EventBus.getDefault().post(new TemplateChangedEvent());
                                    loadingView.setVisibility(View.INVISIBLE);
                                    if (selectedMedia == null) {
                                        selectedMedia = new ArrayList<MediaBean>();
                                    }
                                    // The saved image goes to index 0; two selected items become
                                    // three, and handleSelectedResource then compares three with
                                    // the template's count.
                                    selectedMedia.add(0, mediaBean);
                                    handleSelectedResource(event, false);
                                }

                                @Override
                                public void onSaveFailed() {
                                    loadingView.setVisibility(View.INVISIBLE);
                                    Toast.makeText(StoreActivity.this, "fail", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;
                        }
                    });
                    editConfirmDialog.setMessage(R.string.template_dialog_msg_3);
                    // Shows the dialog and sends its show event only if it is not already visible.
                    if (!editConfirmDialog.isShowing()) {
                        editConfirmDialog.show();
                        EventTracker2.event("template_photo_s").send();
                    }
                } else {
                    handleSelectedResource(event, false);
                }
            } else {
                finish();
            }
        } else if (storeType == EnterStoreType.EDIT_FROM_COLLAGE.ordinal()) {
            // EDIT_FROM_COLLAGE applies templates without a confirm step and closes on other
            // types.
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                handleSelectedResource(event, false);
            } else {
                finish();
            }
        } else if (storeType == EnterStoreType.EDIT_FROM_TEMPLATE.ordinal()) {
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // EDIT_FROM_TEMPLATE passes onlyClose as true, so a matching count closes screens
                // instead of launching TemplateActivity.
                handleSelectedResource(event, true);
            } else {
                finish();
            }
        }
    }

    /**
     * With no selected media it opens the template gallery with a null list. Otherwise the
     * template must exist locally with a ready resource, or it returns silently; a matching count
     * launches TemplateActivity or only closes, and a mismatch shows a notice dialog offering to
     * pick again.
     */
    private void handleSelectedResource(CloseEvent event, boolean onlyClose) {
        if (selectedMedia != null && selectedMedia.size() > 0) {
            Template template = LocalResManager.getInstance().findTemplate(event.resName);
            if (template == null || !template.getResource().isReady()) {
                return;
            }
            int count = template.getResource().getCount();
            // A template with count 3 and three selected items proceeds; with two selected, the
            // notice dialog asks for 3.
            if (count == selectedMedia.size()) {
                if (onlyClose) {
                    // 清理模板预览页面
                    Activity topActivity = ActivityStack.getTopActivity();
                    // A TemplateDetailActivity on top is finished along with this store, so
                    // neither remains after the template is chosen.
                    if (topActivity != null && topActivity instanceof TemplateDetailActivity) {
                        topActivity.finish();
                    }
                    finish();
                } else {
                    TemplateActivity.launch(StoreActivity.this, selectedMedia, event.resName);
                    finish();
                }
            } else {
                // If the store is already finishing, no dialog is built and the field is cleared.
                if (isFinishing()) {
                    noticeDialog = null;
                    return;
                }
                // A previous notice still showing is dismissed, so a second event replaces it
                // rather than stacking.
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                    noticeDialog = null;
                }
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity != null && !topActivity.isFinishing() && event.source == 1) {
                    noticeDialog = new ConfirmDialog(topActivity);
                } else {
                    noticeDialog = new ConfirmDialog(this);
                }
                noticeDialog.setNegativeButton(R.string.template_dialog_btn_title_1, new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        return onInvoke((View) o);
                    }

                    public Unit onInvoke(View view) {
                        EventTracker2.event("template_notice_cancel_c").send();
                        noticeDialog.dismiss();
                        return null;
                    }
                });
                noticeDialog.setPositiveButton(R.string.template_dialog_btn_title_2, new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        return onInvoke((View) o);
                    }

                    public Unit onInvoke(View view) {
                        EventTracker2.event("template_notice_ok_c").send();
                        // Reopens the template gallery for this template with the current
                        // selection passed along, then closes the notice.
                        GalleryActivity.startForTemplate(StoreActivity.this, event.resName, selectedMedia, true);
                        noticeDialog.dismiss();
                        return null;
                    }
                });
                // The message has three parts: the first string, the count set apart by its own
                // colour, a 16dp size and a typeface, and the second string; a count of 4 reads
                // first string, " 4 ", second string.
                noticeDialog.setMessageText(
                        new SpanUtils()
                                .append(getString(R.string.template_dialog_msg_1))
                                .setForegroundColor(Color.parseColor("#333333"))
                                .append(" " + String.valueOf(count) + " ")
                                .setForegroundColor(Color.parseColor("#ff6671"))
                                .setFontSize(DimenUtils.dp2px(16.0F))
                                .setTypeface(ImageSpanFactory.getTypeface())
                                .append(getString(R.string.template_dialog_msg_2))
                                .setForegroundColor(Color.parseColor("#333333"))
                                .create()
                );
                if (!noticeDialog.isShowing()) {
                    noticeDialog.show();
                    EventTracker2.event("template_notice_s").send();
                }
            }
        } else {
            // With nothing selected the gallery starts for the template with a null list.
            GalleryActivity.startForTemplate(StoreActivity.this, event.resName, null, true);
        }
    }

    /**
     * Runs from onCreate and again on each full notifySuccess; each run finds the views again,
     * builds a new adapter over categories, starts a timer when pages exist, and reselects the
     * initial tab.
     */
    private void initViews() {
        loadingView = (LongTimeLoadingView) findViewById(R.id.loading_animation);
        loadingView.setClickable(true);
        loadingView.setFocusable(true);
        loadingView.setVisibility(View.INVISIBLE);
        tabIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        topBar = findViewById(R.id.top_bar);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.local_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker2.event("shop_manage_c").put("eb_key1", currentTabName).send();
                LocalResManagerActivity.start(StoreActivity.this, null, storeType == EnterStoreType.HOME.ordinal());
            }
        });
        // The local-resources button appears only for stores entered from HOME, matching the flag
        // passed to LocalResManagerActivity.
        findViewById(R.id.local_img).setVisibility(storeType == EnterStoreType.HOME.ordinal() ? View.VISIBLE : View.GONE);
        emptyView = (StoreEmptyContentView) findViewById(R.id.empty_content_view);
        emptyView.setOnTryAgainClickListener(this);
        StorePagerAdapter pagerAdapter = new StorePagerAdapter();
        pagerAdapter.setData(categories);
        // With no tabs the loading state shows and the top bar is pinned; with tabs the empty view
        // hides and the bar may scroll.
        if (categories.size() == 0) {
            emptyView.showLoading();
            setAppBarScrollable(false);
        } else {
            emptyView.hide();
            setAppBarScrollable(true);
        }
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached only after setAdapter, so the first page's show event and
        // timer are started here.
        if (pagerAdapter.getCount() > 0) {
            CharSequence title = pagerAdapter.getPageTitle(0);
            currentTabName = "shop_" + (title == null ? "unknown" : title.toString());
            EventTracker2.event("shop_show_s").put("eb_key1", title == null ? "unknown" : title.toString()).send();
            pageViewTimer = new PageTracker(currentTabName);
            pageViewTimer.start();
        }
        // Removing first keeps one registration when initViews runs more than once.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabIndicator.setViewPager(viewPager);
        setupTabIndicator();
        selectInitialTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onPause; onEvent reads it to decide whether this instance
        // handles HOME events.
        paused = false;
        if (pageViewTimer != null) {
            pageViewTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (pageViewTimer != null) {
            pageViewTimer.stop();
        }
    }

    // 通过设置 AppBarLayout.LayoutParams 的 ScrollFlags 控制顶部栏是否可滑动
    private void setAppBarScrollable(boolean scrollable) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) topBar.getLayoutParams();
        // SCROLL with ENTER_ALWAYS lets the bar scroll off and return on any downward scroll; 0
        // pins it in place.
        params.setScrollFlags(scrollable ? (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS) : 0);
        topBar.setLayoutParams(params);
    }

    private void setupTabIndicator() {
        tabIndicator.setDividerColor(Color.parseColor("#ffffff"));
        tabIndicator.setDividerPadding(10);
        tabIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        tabIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        tabIndicator.setTextColor(Color.parseColor("#666666"));
        // The 15sp text size is converted to pixels before it is passed on.
        tabIndicator.setTextSize(DimenUtils.sp2px(this, 15.0F));
    }

    private void selectInitialTab() {
        if (viewPager == null || categories == null) {
            return;
        }
        int position;
        // Types 0, 1 and any unknown value map to page 0, type 2 to page 1 and type 3 to page 2.
        switch (initialTabType) {
            case 0:
            case 1:
            default:
                position = 0;
                break;
            case 2:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
        }
        // A page past the end falls back to 0; type 3 with two tabs shows page 0.
        if (position >= categories.size()) {
            position = 0;
        }
        // A nonzero position fires onPageSelected, which renames the tab and replaces the timer
        // started in initViews.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void notifySuccess(PageDataNode data, boolean hasMore) {
        // 如果存在了内容，就不显示了
        if (categories != null && categories.size() > 0 && hasMore) {
            emptyView.hide();
            return;
        }
        StorePageParser.parseTabs(categories, ShopDataManager.getInstance().getData());
        initViews();
        emptyView.hide();
    }

    @Override
    public void notifyError(int statusCode, String msg) {
        // 如果存在了内容，就不显示了
        if (categories == null || categories.size() == 0) {
            emptyView.showEmpty();
            setAppBarScrollable(false);
        }
    }

    @Override
    public void onCenterClick() {
        // Retries only with a network; the refreshed result comes back through notifySuccess or
        // notifyError.
        if (com.snail.utilsdk.NetworkUtil.isNetworkAvailable(this)) {
            ShopDataManager.getInstance().refresh();
            emptyView.showLoading();
            setAppBarScrollable(false);
        } else {
            Toast.makeText(this, "Please check your connection.", Toast.LENGTH_SHORT).show();
        }
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    /**
     * storeType is compared with ordinal() values carried in the intent, so the order of these
     * constants is part of the launch contract.
     */
    public enum EnterStoreType {
        HOME,
        EDIT,
        EDIT_FROM_NORMAL,
        EDIT_FROM_COLLAGE,
        EDIT_FROM_TEMPLATE
    }

    public static void start(Context context, EnterStoreType type, int position) {
        start(context, type, position, null);
    }

    /**
     * With an Activity context and an ad ready in slot 1089, the store opens only from onReward;
     * otherwise it opens at once. A null type leaves the extra out, so onCreate treats it as HOME.
     */
    public static void start(final Context context, final EnterStoreType type, final int position, final ArrayList<MediaBean> selectedMedia) {
        boolean showedAd = false;
        if (context instanceof Activity) {
            showedAd = AdManager.getInstance().hasAd(1089, (Activity) context);
        }
        if (showedAd) {
            AdManager.getInstance().showAd(1089, new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                @Override
                public void onReward() {
                    Intent intent = new Intent(context, StoreActivity.class);
                    if (type != null) {
                        intent.putExtra("EnterStoreType", type.ordinal());
                    }
                    intent.putExtra("EnterTabType", position);
                    if (selectedMedia != null) {
                        intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
                    }
                    context.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(context, StoreActivity.class);
            if (type != null) {
                intent.putExtra("EnterStoreType", type.ordinal());
            }
            intent.putExtra("EnterTabType", position);
            if (selectedMedia != null) {
                intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public String getPageName() {
        return currentTabName;
    }
}
