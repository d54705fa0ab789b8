/*
 * Home screen built on a 6-column grid whose first row is a fixed header and whose second row,
 * when store data exists, shows the first store page. onCreate builds the views, parses the shop
 * manager's current data into resList and builds the rows. It also registers this activity with
 * the shop data manager, the ad config, EventBus and a connectivity receiver; onDestroy
 * unregisters it from EventBus, the shop manager and the receiver. Store data is requested again
 * whenever the network is up and resList is empty, and each successful load reparses it and
 * rebuilds the rows. CloseEvent posts open the sticker, filter or template editor, sometimes
 * behind a rewarded ad.
 */
package com.module.main.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.utils.DimenUtils;
import com.module.AppApplication;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.gallery.controller.GalleryActivity;
import com.module.main.view.MainBottomBar;
import com.module.main.view.MainFuncLayout;
import com.module.setting.SettingActivity;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.module.store.activity.BaseStoreResDetailActivity;
import com.module.store.activity.StoreActivity;
import com.module.store.bean.CategoryBean;
import com.module.store.ShopDataManager;
import com.module.store.activity.StorePageParser;
import com.module.store.bean.StorePageBean;
import com.snail.utilsdk.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import unnamed.CloseEvent;
import unnamed.DetailStatTracker;
import unnamed.EventBusRegistry;
import unnamed.EventTracker2;
import unnamed.FuncData;
import unnamed.GdprManager;
import unnamed.MainListAdapter;
import unnamed.MainSpanSizeLookup;
import unnamed.PageDataNode;
import unnamed.StoreDataLoader;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainBottomBar.ClickCallback, MainListAdapter.Listener, StoreDataLoader.DataLoadCallback<PageDataNode> {

    private RecyclerView recyclerView;
    /**
     * Set in onPause and cleared in onResume; onEvent uses it to tell whether another screen is in
     * front.
     */
    private boolean paused;

    /**
     * Smallest vertical move between two consecutive touch events that counts as a slide for
     * tracking: 5dp, converted with the application context when the class loads.
     */
    private static final int scrollThresholdPx = DimenUtils.dp2px(AppApplication.getAppContext(), 5f);
    private float lastTouchY;

    private CategoryBean firstCategory;
    /**
     * Store pages parsed from the shop data; only the first one is shown on the home list, and an
     * empty list triggers refreshes.
     */
    private List<StorePageBean> resList = new ArrayList<>();
    private MainListAdapter adapter;
    /**
     * Backing list shared with the adapter: index 0 is always the header, and index 1 holds the
     * store row when there is one.
     */
    private List<MainListAdapter.Item> items = new ArrayList<>();
    /**
     * True while a slide may still be reported for the current gesture; cleared after one report
     * and set again on finger up or cancel.
     */
    private boolean reported = true;

    /**
     * Created once and reused, so rebuilding the rows keeps the same header object.
     */
    private MainListAdapter.Item headerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ShopDataManager.getInstance().addListener(this);
        // initViews must run before refreshHeader because refreshHeader notifies the adapter
        // created there, and loadStoreData must fill resList before refreshHeader reads it.
        initViews();
        loadStoreData();
        refreshHeader(true);
        ResDownloadManager.getInstance().downloadNextPending();
        AdManager.getConfig().addListener(this);
        registerHandlers();

        // Registering lets onEvent receive CloseEvent posts on the main thread.
        EventBus.getDefault().register(this);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver requests store data again when connectivity returns while resList is still
        // empty.
        registerReceiver(networkReceiver, networkFilter);
        // First start: the GDPR consent dialog, shown once the base SDK has started up.
        GdprManager.getInstance().showConsent(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        // While another screen is in front, the event is handled only if no StoreActivity is open
        // and at most one detail screen is. For example, a stack holding two detail screens counts
        // 2 and returns.
        if (paused) {
            List<Activity> activities = ActivityStack.getActivities();
            if (activities == null || activities.size() <= 0) {
                return;
            }
            int storeActivityCount = 0;  // 商店页面个数
            int detailActivityCount = 0;  // 详情页面个数
            for (Activity activity : activities) {
                if (activity != null) {
                    if (activity instanceof StoreActivity) {
                        storeActivityCount++;
                    }
                    if (activity instanceof BaseStoreResDetailActivity) {
                        detailActivityCount++;
                    }
                }
            }
            if(storeActivityCount > 0){
                return;
            }
            if(detailActivityCount > 1){
                return;
            }
        }

        // Events whose source is 2 are never routed from here.
        if(event.source == 2){
            return;
        }

        String uri = null;
        // Stickers and filters become a router URI that opens the gallery on that bar with
        // resName; templates start the template flow directly and skip the ad step.
        if (event.resType == LocalResManager.ResType.STICKER) {  // 贴纸
            uri = GalleryActivity.buildRouterUrl(R.id.sticker_choose_bar,event.resName);
        } else if (event.resType == LocalResManager.ResType.FILTER) {  // 滤镜
            uri = GalleryActivity.buildRouterUrl(R.id.filter_bar,event.resName);
        } else if (event.resType == LocalResManager.ResType.TEMPLATE) {  // 模板
            GalleryActivity.startForTemplateDefault(this, event.resName, null);
            return;
        }
        
        try {
          // When ad 1089 is available, the URI is opened only from onReward; otherwise it opens at
          // once. Any exception from parsing or starting the activity is printed and dropped.
          if(uri != null && AdManager.getInstance().hasAd(1089, this)){
              // Final copy so the anonymous reward callback can capture it.
              final String target = uri;
              AdManager.getInstance().showAd(1089, new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
                  @Override
                  public void onReward() {
                      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                      startActivity(intent);
                  }
              }, 1089));
          }else{
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
          }
      }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items as [header] or [header, first store page] and sends the matching adapter
     * change. hadGroup records whether a store row existed before the clear: if it existed and
     * still does, notifyItemChanged(1); if it is new, notifyItemInserted(1); if it is gone,
     * notifyItemRemoved(1).
     */
    private void refreshHeader(boolean needReport) {
        boolean hadGroup = items.size() > 1;
        items.clear();
        // The first call inserts the header at row 0 and notifies; later calls re-add the same
        // object without notifying, since row 0 does not change.
        if (headerItem == null) {
            headerItem = MainListAdapter.Item.createHeader();
            items.add(0, headerItem);
            adapter.notifyItemInserted(0);
        } else {
            items.add(0, headerItem);
        }
        if (resList != null && resList.size() > 0) {
            MainListAdapter.Item item = MainListAdapter.Item.create(resList.get(0));
            items.add(1, item);
            if (hadGroup) {
                adapter.notifyItemChanged(1);
            } else {
                adapter.notifyItemInserted(1);
            }
            // needReport is false for cached data, so the shop-shown event is sent from onCreate
            // and for fresh network results only.
            if(needReport){
                EventTracker2.event("home_shop_s").send();
            }
        } else if (hadGroup) {
            adapter.notifyItemRemoved(1);
        }
    }

    /**
     * Parses the manager's root node into resList. On the first page it inserts an AD category at
     * index 1 when there are at least two categories, so [A, B, C] becomes [A, AD, B, C]. The
     * bean's own category list is changed in place.
     */
    private void loadStoreData() {
        PageDataNode rootNode = ShopDataManager.getInstance().getData();
        StorePageParser.parseTabs(resList, rootNode);
        if (resList.size() > 0) {
            StorePageBean bean = resList.get(0);
            firstCategory = StorePageParser.findFirstCategory(bean);
            List<CategoryBean> categories = bean.categories;
            if(categories.size() >= 2){
                CategoryBean categoryBean = new CategoryBean();
                categoryBean.type = CategoryBean.CategoryType.AD;
                categories.add(1, categoryBean);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        findViewById(R.id.main_btn_setting).setOnClickListener(this);
        ((MainBottomBar) findViewById(R.id.main_bottom_bar)).setCallback(this);
        recyclerView = (RecyclerView) findViewById(R.id.main_list_rv);
        adapter = new MainListAdapter(this, items);
        adapter.setListener(this);
        // MainSpanSizeLookup decides how many of the 6 spans each row takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(new MainSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    reported = true;
                }
                // lastTouchY is updated on every event, so the threshold is measured between
                // consecutive events, not from touch-down. A jump larger than the threshold
                // between two moves reports once, and further moves stay silent until the finger
                // lifts.
                if (reported && action == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastTouchY) > scrollThresholdPx) {
                    reported = false;
                    EventTracker2.event("home_slide_o").send();
                }
                lastTouchY = event.getY();
                // Returning false leaves scrolling and clicks to the RecyclerView.
                return false;
            }
        });
    }

    private void registerHandlers() {
        // Requests ads 1003 and 1002 once, when the screen is created.
        AdManager.getInstance().loadAd(1003);
        AdManager.getInstance().loadAd(1002);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_setting:
                SettingActivity.start(this);
                DetailStatTracker.onSettingsClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        ShopDataManager.getInstance().removeListener(this);
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so teardown finishes.
        try{
            unregisterReceiver(networkReceiver);
        }catch (Exception ignored){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (adapter != null) {
            // Posts a null payload on the event_main_ad channel on every resume once the views
            // exist.
            EventBusRegistry.getInstance().getAnyChannel("event_main_ad").post(null);
        }

        // 有网络且数据为空时重拉数据
        if (NetworkUtil.isNetworkAvailable(this) && (resList == null || resList.size() == 0)) {
            ShopDataManager.getInstance().refresh();
        }

        // Requests ad 1089 on each resume so that onEvent can check for it with hasAd.
        AdManager.getInstance().loadAd(1089);
    }

    public static void start2(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, bringing
        // the user back to the home screen.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    public String getPageName() {
        return "home";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void notifySuccess(PageDataNode data, boolean isCache) {
        loadStoreData();
        refreshHeader(!isCache);
    }

    @Override
    public void notifyError(int code, String message) {
        // A failed refresh leaves the store rows showing what was loaded before.
    }

    @Override
    public void onCenterClick() {
        CameraPreviewActivity.start(this);
        DetailStatTracker.onCameraClick();
    }

    @Override
    public void onSelectionChanged(int position, String title) {
    }

    @Override
    public void onFuncClick(FuncData.FuncItem func) {
        // func.type picks the target: 0 the editor gallery, 1 the filter bar, 2 collage, 3
        // GalleryActivity.start with true, 4 the beauty bar, and 6 and 7 the store with 0 or 3.
        // Any other value does nothing.
        switch (func.type) {
            case 0: {
                GalleryActivity.startForEdit(this, 0);
                DetailStatTracker.onGalleryClick();
            }
            break;
            case 3:
                GalleryActivity.start(this, true);
                DetailStatTracker.onVideoClick();
                break;
            case 2:
                GalleryActivity.startForCollage(this, null);
                EventTracker2.event("home_collage_c").send();
                break;
            case 4:
                GalleryActivity.startForEdit(this, R.id.view_beauty_bar);
                DetailStatTracker.onBeautyClick();
                break;
            case 1:
                GalleryActivity.startForEdit(this, R.id.filter_bar);
                DetailStatTracker.onFilterClick();
                break;
            case 6:
                StoreActivity.start(this, StoreActivity.EnterStoreType.HOME, 0);
                EventTracker2.event("home_shop_c").send();
                break;
            case 7:
                StoreActivity.start(this, StoreActivity.EnterStoreType.HOME, 3);
                DetailStatTracker.onShopClick();
                break;
            default:
                break;
        }
    }

    /**
     * 监听网络状态
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Runs on each connectivity broadcast and requests a refresh only while no store pages
            // are loaded, the same check onResume makes.
            if(NetworkUtil.isNetworkAvailable(context)){
                boolean reqData = resList == null || resList.size() == 0;
                if(reqData){
                    ShopDataManager.getInstance().refresh();
                }
            }
        }
    };
}
